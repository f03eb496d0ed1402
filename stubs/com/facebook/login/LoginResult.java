// Stand-in for the Facebook SDK's sign-in result; the sign-in itself is in AccessToken's current token.
package com.facebook.login;

public class LoginResult {
}
