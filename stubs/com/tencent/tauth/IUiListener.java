// Plain stand-in for QQ's SDK com.tencent.tauth.IUiListener, which hears QQ's answers.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
