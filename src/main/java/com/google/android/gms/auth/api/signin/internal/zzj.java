/*
 * When run against a client, it casts the client and calls zzc on the object returned by zzakn,
 * passing a new zzk that wraps this instance and the client's zzabk value. zzb returns the given
 * Status itself as the result.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzj extends zzl {
    zzj(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    protected final void a(Api.zzb client) {
        zzd signInClient = (zzd) client;
        ((zzu) signInClient.zzakn()).zzc(new zzk(this), signInClient.zzabk());
    }

    @Override
    protected final Result zzb(Status status) {
        return status;
    }
}
