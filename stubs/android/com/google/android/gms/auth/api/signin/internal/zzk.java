// Stand-in for Google Play services (not served from Maven Central), only so the sign-in
// internals in src/main compile; sign-in is not rebuilt and nothing here does any work.
package com.google.android.gms.auth.api.signin.internal;

final class zzk {
    zzk(zzj call) {
    }
}
