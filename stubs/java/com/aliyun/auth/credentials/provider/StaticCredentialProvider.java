// Stand-in for the Aliyun credentials SDK (com.aliyun:credentials / aliyun-java-auth), not served
// here: a provider that always hands out the credential it was created with.
package com.aliyun.auth.credentials.provider;

import com.aliyun.auth.credentials.Credential;

public final class StaticCredentialProvider {
    private final Credential credential;

    private StaticCredentialProvider(Credential credential) {
        this.credential = credential;
    }

    public static StaticCredentialProvider create(Credential credential) {
        if (credential == null) throw new IllegalArgumentException("credential == null");
        return new StaticCredentialProvider(credential);
    }

    public Credential getCredentials() {
        return credential;
    }
}
