// Plain stand-in for the Facebook SDK's com.facebook.login.LoginResult, what a sign-in that
// succeeded hands its callback; the token itself is AccessToken.getCurrentAccessToken().
package com.facebook.login;

public class LoginResult {
}
