/*
 * Keeps a context and sign-in options. When run against a client, it casts the client, takes the
 * object returned by zzakn, and calls its zza with a new zzg that wraps this instance, together
 * with the stored options. zzb turns a bare Status into a GoogleSignInResult with a null account,
 * so the result carries only that status.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzf extends zzl {
    final Context a;
    final GoogleSignInOptions b;

    zzf(GoogleApiClient googleApiClient, Context context, GoogleSignInOptions googleSignInOptions) {
        super(googleApiClient);
        this.a = context;
        this.b = googleSignInOptions;
    }

    @Override
    protected final void a(Api.zzb client) {
        ((zzu) ((zzd) client).zzakn()).zza(new zzg(this), this.b);
    }

    @Override
    protected final Result zzb(Status status) {
        return new GoogleSignInResult(null, status);
    }
}
