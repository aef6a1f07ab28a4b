// Stand-in for Google Play services (not served from Maven Central), only so the sign-in
// internals in src/main compile; sign-in is not rebuilt and nothing here does any work.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

abstract class zzl {
    zzl(GoogleApiClient googleApiClient) {
    }

    protected abstract void a(Api.zzb client);

    protected abstract Result zzb(Status status);
}
