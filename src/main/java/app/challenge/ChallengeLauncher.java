/*
 * Opens a step-up challenge screen from step-up data, and can broadcast a request to close it.
 * startChallenge checks flag values in the data and, in its launch case, hands off to
 * launchChallengeView. launchChallengeView picks a native or HTML activity from the data's A()
 * code and starts it through a weakly held application context. finishChallengeActivity reuses
 * that context to send a "finish_activity" broadcast and sets finishRequested. All three methods
 * also advance the shared scratchSeed and scratchIndex counters as they run.
 */
package app.challenge;

import android.content.Context;
import android.content.Intent;

import com.cardinalcommerce.a.D0_2;
import com.cardinalcommerce.a.v1_2;
import com.cardinalcommerce.shared.cs.userinterfaces.ChallengeHTMLView;
import com.cardinalcommerce.shared.cs.userinterfaces.ChallengeNativeView;

import events.ChallengeErrorInfo;
import events.ChallengeEvent;

import java.lang.ref.WeakReference;

import ui.UiCustomization;

public class ChallengeLauncher {

    /**
     * Replaced on every launchChallengeView call. finishChallengeActivity sends its broadcast only
     * when this is non-null, so a finish before any launch sends nothing.
     */
    private static WeakReference<Context> contextRef;
    /**
     * Set to true by finishChallengeActivity. Once it is true, startChallenge leaves the labelled
     * block at once and never looks at the step-up data.
     */
    public static boolean finishRequested = false;
    // counters mixed on every call; their parity decides some of the branches below
    private static int scratchSeed = 1;
    private static int scratchIndex = 0;

    /**
     * The comparisons ignore case. Only one path reaches launchChallengeView and returns normally:
     * h() is neither "Y" nor "N", and a0() equals "N". An h() of "Y" or "N" leads instead to the
     * event-and-finish path.
     */
    public static void startChallenge(v1_2 stepUpData, Context context, UiCustomization uiCustomization) {
        int seed = scratchSeed;
        int xorPart = seed ^ 0x61;
        int carryPart = -(-((seed & 0x61) << 1));
        // (a | b) * 2 - (a ^ b) equals a + b, and xorPart + carryPart equals seed + 0x61. With
        // seed 1: xorPart is 96 and carryPart is 2, so 196 - 98 = 98, and the even branch runs.
        int mixed = ((xorPart | carryPart) << 1) - (carryPart ^ xorPart);
        scratchIndex = mixed % 128;
        // Breaking out of this block skips all step-up handling and goes straight to the tail
        // update.
        checks:
        {
            if (mixed % 2 != 0) {
                int state = D0_2.i;
                boolean finished = finishRequested;
                int trap = 79 / 0;
                if (finished) {
                    break checks;
                }
            } else {
                int state = D0_2.i;
                if (finishRequested) {
                    break checks;
                }
            }
            int seedBefore = scratchSeed;
            // The AND plus the OR of two values equals their sum, so this is seed + 0x41.
            scratchIndex = ((seedBefore & 0x41) + (seedBefore | 0x41)) % 128;
            if (!stepUpData.h().equalsIgnoreCase("Y")) {
                int seedAfter = scratchSeed;
                // Reduces to seed + 0x58 - 1.
                scratchIndex = (((seedAfter | 0x58) << 1) - (seedAfter ^ 0x58) - 1) % 128;
                if (!stepUpData.h().equalsIgnoreCase("N")) {
                    if (!stepUpData.a0().equalsIgnoreCase("N")) {
                        new ChallengeErrorInfo("101", stepUpData.h() + " : ");
                        throw null;
                    }
                    int index = scratchIndex;
                    int indexXor = index ^ 0x61;
                    int indexShifted = (index & 0x61 | indexXor) << 1;
                    int indexNegated = -indexXor;
                    // Twice (index | 0x61) minus (index ^ 0x61), which reduces to index + 0x61.
                    scratchSeed = ((indexShifted ^ indexNegated) + ((indexShifted & indexNegated) << 1)) % 128;
                    launchChallengeView(context, stepUpData, uiCustomization);
                    int seedLast = scratchSeed;
                    int lastXor = seedLast ^ 3;
                    int lastCarry = (seedLast & 3) << 1;
                    // Reduces to seed + 3.
                    int lastMixed = (lastXor & lastCarry) + (lastCarry | lastXor);
                    scratchIndex = lastMixed % 128;
                    if (lastMixed % 2 != 0) {
                        int trap = 66 / 0;
                    }
                    return;
                }
            }
            // Reached when h() is "Y" or "N" in any letter case.
            new ChallengeEvent(stepUpData.e0(), stepUpData.h());
            finishChallengeActivity();
            D0_2.d();
            D0_2.e();
            throw null;
        }
        // Reached only through the finishRequested exit. For example, seed 1 gives a tail of 110,
        // which is even.
        int tail = scratchSeed + 109;
        scratchIndex = tail % 128;
        if (tail % 2 != 0) {
            throw null;
        }
    }

    /**
     * Code "05" selects the HTML view, and "01" through "04" select the native view. Any other
     * code leaves branch at -1, so no intent is built and nothing starts, though contextRef is
     * still replaced.
     */
    public static void launchChallengeView(Context context, v1_2 responseCRes, UiCustomization uiCustomization) {
        // The application context is stored so that finishChallengeActivity can broadcast later
        // without keeping the caller's context strongly reachable.
        contextRef = new WeakReference<>(context.getApplicationContext());

        final String responseCResA = responseCRes.A();
        int branch = -1;

        switch (responseCResA) {
            case "01": {
                int index = scratchIndex;
                scratchSeed = (-2 - ~(index + 86)) % 128;
                int andPart = index & 0x15;
                int xorPart = (index | 0x15) & ~andPart;
                int carryPart = -(-(andPart << 1));
                // xorPart plus the doubled andPart equals index + 0x15, and this replaces the
                // value stored just above.
                scratchSeed = (((xorPart | carryPart) << 1) - (xorPart ^ carryPart)) % 128;
                branch = 3;
                break;
            }
            case "02": {
                int index = scratchIndex;
                int mixed = ((index ^ 0x37) + ((index & 0x37) << 1)) % 128;
                scratchSeed = mixed;
                int andPart = mixed & 0x39;
                // -~y - 1 equals y, so this is (mixed ^ 0x39) plus the doubled andPart, which is
                // mixed + 0x39.
                scratchIndex = (((mixed | 0x39) & ~andPart) - ~-(-(andPart << 1)) - 1) % 128;
                branch = 1;
                break;
            }
            case "03": {
                int seed = scratchSeed;
                int mixed = ((seed ^ 0x65 | seed & 0x65) << 1) - (~seed & 0x65 | seed & ~0x65);
                int index = mixed % 128;
                scratchIndex = index;
                // Both parities give a native-view branch, so "03" opens the native view either
                // way.
                if (mixed % 2 != 0) {
                    branch = 4;
                } else {
                    branch = 2;
                }
                int andPart = index & 9;
                int orPart = -(-(index ^ 9 | andPart));
                scratchSeed = (((andPart | orPart) << 1) - (orPart ^ andPart)) % 128;
                break;
            }
            case "04": {
                int index = scratchIndex;
                int xorPart = index ^ 0xd;
                int mixed = ((index & 0xd | xorPart) << 1) - xorPart;
                scratchSeed = mixed % 128;
                // Both outcomes set branch 4.
                if (mixed % 2 == 0) {
                    branch = 4;
                    break;
                }
                branch = 4;
                break;
            }
            case "05": {
                int index = scratchIndex;
                int andPart = index & 0x4d;
                int orPart = -(-(index | 0x4d));
                scratchSeed = ((andPart & orPart) + (orPart | andPart)) % 128;
                branch = 0;
                break;
            }
            default:
                break;
        }

        Intent intent;
        if (branch != 0) {
            if (branch != 1 && branch != 2 && branch != 3 && branch != 4) {
                intent = null;
            } else {
                intent = new Intent(context.getApplicationContext(), ChallengeNativeView.class);
                int index = scratchIndex;
                int andPart = index & 0x31;
                scratchSeed = (((index ^ 0x31 | andPart) << 1) - ((index | 0x31) & ~andPart)) % 128;
            }
        } else {
            intent = new Intent(context.getApplicationContext(), ChallengeHTMLView.class);
            scratchSeed = (scratchIndex + 25) % 128;
        }

        if (intent != null) {
            int index = scratchIndex;
            int andPart = index & 3;
            int shifted = (index ^ 3 | andPart) << 1;
            int negated = -((index | 3) & ~andPart);
            // Reduces to index + 3.
            int mixed = ((shifted | negated) << 1) - (negated ^ shifted);
            scratchSeed = mixed % 128;
            if (mixed % 2 == 0) {
                intent.putExtra("StepUpData", responseCRes);
                intent.putExtra("UiCustomization", uiCustomization);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                contextRef.get().startActivity(intent);
                throw null;
            }
            // The activity is started from the application context, which is why
            // FLAG_ACTIVITY_NEW_TASK is needed. CLEAR_TOP closes any activities stacked above an
            // instance of the target that is already running.
            intent.putExtra("StepUpData", responseCRes);
            intent.putExtra("UiCustomization", uiCustomization);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contextRef.get().startActivity(intent);
            scratchIndex = (scratchSeed + 91) % 128;
        }
        int last = scratchSeed + 68;
        // ~last + 2 * last equals last - 1, so index becomes seed + 67.
        scratchIndex = (~last + (last << 1)) % 128;
    }

    /**
     * Nothing is sent until launchChallengeView has stored a context at least once.
     */
    public static void finishChallengeActivity() {
        int index = scratchIndex;
        // Reduces to index + 0x29. From the starting index of 0 this gives 41, which is odd, so
        // the broadcast path is taken.
        int mixed = (index & ~0x29 | ~index & 0x29) - ~-(-((index & 0x29) << 1)) - 1;
        scratchSeed = mixed % 128;
        if (mixed % 2 == 0) {
            throw null;
        }
        if (contextRef != null) {
            final Intent finishActivityIntent = new Intent("finish_activity");
            // Set before the broadcast, so any later startChallenge takes its early exit.
            finishRequested = true;
            contextRef.get().sendBroadcast(finishActivityIntent);
            int seed = scratchSeed;
            int andPart = seed & 9;
            int xorPart = (seed | 9) & ~andPart;
            int carryPart = -(-(andPart << 1));
            // Reduces to seed + 9.
            scratchIndex = ((xorPart & carryPart) + (xorPart | carryPart)) % 128;
        }
        int lastIndex = scratchIndex;
        scratchSeed = ((lastIndex & 0x47) + (lastIndex | 0x47)) % 128;
    }
}
