/*
 * Holds the resource ids that the floating editor page reads when it is created.
 */
package cn.rennolor.scyh_account.floatingeditor;

/** The editor's layout and the ids of its cancel, send and edit views. */
public class Editor_Holder {
    /**
     * Package-private, read only by Editor_FloatActivity in this package.
     */
    final int layoutResId, cancelViewId, submitViewId, editTextId;

    public Editor_Holder(int layoutResId, int cancelViewId, int submitViewId, int editTextId) {
        this.layoutResId = layoutResId;
        this.cancelViewId = cancelViewId;
        this.submitViewId = submitViewId;
        this.editTextId = editTextId;
    }
}
