// Stands in for the Play services OAuth credential: sends the local account as its bearer token, which the local Drive server accepts.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {
    private Account selectedAccount;

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        selectedAccount = account;
        return this;
    }

    public Account getSelectedAccount() {
        return selectedAccount;
    }

    @Override
    public void initialize(HttpRequest request) {
        if (selectedAccount != null) {
            request.getHeaders().setAuthorization("Bearer " + selectedAccount.name);
        }
    }
}
