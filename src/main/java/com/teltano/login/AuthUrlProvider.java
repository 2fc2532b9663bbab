/*
 * A single method that returns the address of a platform's sign-in page.
 */
package com.teltano.login;

/**
 * A platform's authorization page, which ActAuthLogin opens.
 */
public interface AuthUrlProvider {
    String getAuthUrl();
}
