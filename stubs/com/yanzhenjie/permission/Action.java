// Stand-in for AndPermission 2.x's Action (2.x is served by no registry here).
package com.yanzhenjie.permission;

public interface Action<T> {

    void onAction(T data);
}
