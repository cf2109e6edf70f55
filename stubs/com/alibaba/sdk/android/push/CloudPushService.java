// Stand-in for Aliyun push's CloudPushService: keeps the bound account here instead of on the push server.
package com.alibaba.sdk.android.push;

public class CloudPushService {

    private String account;

    public void bindAccount(String account, CommonCallback callback) {
        if (account == null || account.isEmpty()) {
            callback.onFailed("InvalidAccount", "account is empty");
            return;
        }
        this.account = account;
        callback.onSuccess(account);
    }

    public void unbindAccount(CommonCallback callback) {
        account = null;
        callback.onSuccess(null);
    }

    public String getAccount() {
        return account;
    }
}
