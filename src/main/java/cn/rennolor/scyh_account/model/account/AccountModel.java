/*
 * Holds the signed-in account that ScyhAccountLib stores as JSON and reads back; fastjson fills it
 * through the no-argument constructor.
 */
package cn.rennolor.scyh_account.model.account;

/** The signed-in account as the library keeps it. */
public class AccountModel {
    public String id, account, phone, nickname, sign, email, avator;
    public int sex;

    public AccountModel() {
    }

    /**
     * Copies a server account field by field, with the server's portrait_ becoming avator. The
     * response's vip is not kept here, because ScyhAccountLib.saveVip stores it separately.
     */
    public AccountModel(Pojo_AccountResponse response) {
        id = response.id_;
        account = response.account_;
        phone = response.phone_;
        nickname = response.nickname_;
        sign = response.sign_;
        email = response.email_;
        avator = response.portrait_;
        sex = response.sex_;
    }

    public String getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSign() {
        return sign;
    }

    public String getEmail() {
        return email;
    }

    public String getAvator() {
        return avator;
    }

    /** 1 male, 2 female, else unknown. */
    public int getSex() {
        return sex;
    }
}
