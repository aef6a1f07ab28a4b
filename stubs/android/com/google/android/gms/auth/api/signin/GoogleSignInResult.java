// Stand-in for Google Play services (not served from Maven Central), only so the sign-in
// internals in src/main compile; sign-in is not rebuilt and nothing here does any work.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {
    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
    }
}
