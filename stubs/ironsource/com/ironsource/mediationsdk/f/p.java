// Stand-in for IronSource's OfferwallListener under its obfuscated name
// (com.ironsource.mediationsdk.f.p).
package com.ironsource.mediationsdk.f;

import com.ironsource.mediationsdk.d.b_2;

public interface p {
    /** onOfferwallAvailable */
    void a(boolean available);

    /** onOfferwallOpened */
    void a();

    /** onOfferwallShowFailed */
    void a(b_2 error);

    /** onOfferwallAdCredited */
    boolean a(int credits, int totalCredits, boolean totalCreditsFlag);

    /** onGetOfferwallCreditsFailed */
    void b(b_2 error);

    /** onOfferwallClosed */
    void b();
}
