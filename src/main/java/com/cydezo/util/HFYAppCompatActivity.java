/*
 * Keeps a hand-managed stack of fragments shown in one container and mirrors it onto the support
 * fragment manager. Each public operation begins a transaction in the shared fragmentTransaction
 * field, lets the private helpers queue removes and replaces into it, then commits once, so the
 * helpers must only run after a transaction has been begun. Fragments are tracked only once
 * frgStack has been assigned from outside; while it is null, pushes still reach the container but
 * nothing is recorded. Removing a fragment also pops its back stack entry by name and re-shows the
 * new top. popFrg, removeFrgTill and removeFrgOnly back out once the activity is finishing or
 * destroyed.
 */
package com.cydezo.util;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.R;

import java.util.Stack;

public class HFYAppCompatActivity extends AppCompatActivity {

    private final String TAG = HFYAppCompatActivity.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(HFYAppCompatActivity.class);
    /**
     * Bottom is the first fragment pushed and top is the one shown; nothing here creates it, and
     * while it is null tracking is off.
     */
    public Stack<Fragment> frgStack;
    /**
     * Holds the transaction the current public call is building; the private removal helpers write
     * into it but never commit it.
     */
    private FragmentTransaction fragmentTransaction;

    public void pushFrg(Fragment fragment) {
        // These overloads default the tag to the fragment's simple class name, which later lookups
        // also fall back to when a fragment has no tag.
        pushFrg(fragment, null, fragment.getClass().getSimpleName(), true);
    }

    public void pushFrg(Fragment fragment, int obtainFrgSize) {
        pushFrg(fragment, null, fragment.getClass().getSimpleName(), true, obtainFrgSize);
    }

    public void pushFrg(Fragment fragment, Bundle bundle) {
        pushFrg(fragment, bundle, fragment.getClass().getSimpleName(), true);
    }

    public void pushFrg(Fragment fragment, Bundle bundle, boolean isAddToBackStack) {
        pushFrg(fragment, bundle, fragment.getClass().getSimpleName(), isAddToBackStack);
    }

    public void pushFrg(Fragment fragment, Bundle bundle, int obtainFrgSize) {
        pushFrg(fragment, bundle, fragment.getClass().getSimpleName(), true, obtainFrgSize);
    }

    public void pushFrg(Fragment fragment, boolean isAddToBackStack, int obtainFrgSize) {
        pushFrg(fragment, null, fragment.getClass().getSimpleName(), isAddToBackStack, obtainFrgSize);
    }

    public void pushFrg(Fragment fragment, boolean isAddToBackStack) {
        pushFrg(fragment, null, fragment.getClass().getSimpleName(), isAddToBackStack);
    }

    public void pushFrg(Fragment fragment, boolean isAddToBackStack, boolean isRemovePreviousFrg) {
        // Only this path can pass false for isRemovePreviousFrg, which stacks the new fragment
        // over the old one in the container instead of replacing it.
        pushFrg(fragment, null, fragment.getClass().getSimpleName(), isAddToBackStack, isRemovePreviousFrg, 0);
    }

    public void pushFrg(Fragment fragment, String tag, boolean isAddToBackStack) {
        pushFrg(fragment, null, tag, isAddToBackStack);
    }

    public void pushFrg(Fragment fragment, Bundle bundle, String tag, boolean isAddToBackStack) {
        pushFrg(fragment, bundle, tag, isAddToBackStack, true, 0);
    }

    public void pushFrg(Fragment fragment, Bundle bundle, String tag, boolean isAddToBackStack, int obtainStackSize) {
        pushFrg(fragment, bundle, tag, isAddToBackStack, true, obtainStackSize);
    }

    private void pushFrg(Fragment fragment, Bundle bundle, String tag, boolean isAddToBackStack, boolean isRemovePreviousFrg, int obtainStackSize) {
        try {
            // Begun before the removals below so that their removes and re-shows land in the same
            // commit as the new fragment.
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            // Runs before the add or replace so that the new fragment is queued last and ends up
            // on top. For example, obtainStackSize 2 with stack [A,B,C] drops C and then B,
            // re-showing A, and the new fragment then replaces A, leaving [A,new].
            removeFrgFromStack(obtainStackSize);
            if (isRemovePreviousFrg) {
                fragmentTransaction.replace(R.id.container, fragment, tag);
            } else {
                fragmentTransaction.add(R.id.container, fragment, tag);
            }
            if (isAddToBackStack) {
                fragmentTransaction.addToBackStack(tag);
            }
            if (frgStack != null) {
                frgStack.push(fragment);
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
            // Failures are only logged, so callers get no signal that the push did not happen.
            Log.e(TAG, "pushFrg", e);
            log.error(TAG + " pushFrg" + e.getMessage());
        }
    }

    /**
     * Returns false when the activity is stopping, or when this call finishes it; otherwise it
     * returns true, including after a logged failure. With stack [A,B], B is removed and A
     * re-shown. With [A] and an empty back stack, A is removed and the task's activities are
     * finished. With [A] and one back stack entry, A is removed and no tracked fragment is left in
     * the container.
     */
    public boolean popFrg() {
        try {
            if (frgStack != null && frgStack.size() > 0) {
                if (isActivityNotRunning()) {
                    return false;
                }
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (frgStack.size() < 2 && getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                    if (frgStack.size() == 1) {
                        removeFrgFromStack(null);
                        fragmentTransaction.commit();
                        // finishAffinity closes this activity and the ones below it in the task
                        // that share its affinity.
                        finishAffinity();
                        return false;
                    } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        finishAffinity();
                        return false;
                    }
                } else {
                    removeFrgFromStack(null);
                    fragmentTransaction.commit();
                }
            } else {
                // Without tracking, it pops the back stack up to and including the entry named by
                // the tag of the last fragment the manager holds; the transaction begun here is
                // committed empty.
                if (getSupportFragmentManager().getFragments().size() > 0) {
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    getSupportFragmentManager().popBackStack(getSupportFragmentManager().getFragments()
                            .get(getSupportFragmentManager().getFragments().size() - 1).getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentTransaction.commit();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "popFrg", e);
            log.error(TAG + " popFrg" + e.getMessage());
        }
        return true;
    }

    // Removes the given number of fragments from the top of the stack
    private void removeFrgFromStack(int obtainStackSize) {
        // The counter drops on every pass, even when the stack is already empty, so the loop ends
        // after obtainStackSize passes; zero or a negative count removes nothing.
        while (obtainStackSize-- > 0) {
            if (frgStack.size() > 0) {
                removeFrgFromStack(null);
            }
        }
    }

    /**
     * Public form that wraps the removals in a transaction of its own and commits them.
     */
    public void removeFrg(int obtainStackSize) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        removeFrgFromStack(obtainStackSize);
        fragmentTransaction.commit();
    }

    private boolean removeFrgFromStack(Bundle bundle) {
        return removeFrgFromStack(null, bundle);
    }

    /**
     * Picks the first entry from the bottom whose tag, or class simple name when it has no tag,
     * matches ignoring case, or the top entry when tag is empty. It pops that name from the back
     * stack inclusively, drops the entry from the stack, queues its removal and queues a replace
     * of the container with the new top. Returns false when the stack is null or empty or nothing
     * matches; the caller owns the transaction and commits it.
     */
    private boolean removeFrgFromStack(String tag, Bundle bundle) {
        if (frgStack != null && frgStack.size() > 0) {
            Fragment fragment = null;
            if (!TextUtils.isEmpty(tag)) {
                for (int i = 0; i < frgStack.size(); i++) {
                    if (tag.equalsIgnoreCase(frgStack.get(i).getTag() != null ? frgStack.get(i).getTag() : frgStack.get(i).getClass().getSimpleName())) {
                        fragment = frgStack.get(i);
                        break;
                    }
                }
            } else {
                fragment = frgStack.lastElement();
            }
            if (fragment != null) {
                getSupportFragmentManager().popBackStack(fragment.getTag() != null ? fragment.getTag() : fragment.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                frgStack.removeElement(fragment);
                fragmentTransaction.remove(fragment);

                if (frgStack.size() > 0) {
                    if (bundle != null) {
                        // The bundle is merged into the top's existing arguments, so keys the top
                        // already had survive unless the bundle overrides them.
                        Bundle fragmentArgs = frgStack.lastElement().getArguments();
                        if (fragmentArgs != null) {
                            fragmentArgs.putAll(bundle);
                            bundle = fragmentArgs;
                        }
                        if (bundle != null) {
                            frgStack.lastElement().setArguments(bundle);
                        }
                    }
                    // Re-shows the fragment now on top, since the one removed may have been the
                    // one in the container.
                    fragmentTransaction.replace(R.id.container, frgStack.lastElement());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Pops fragments off the top until the top's class simple name or tag equals tag ignoring
     * case, leaves that match in place and returns true; for stack [A,B,C] and tag A it removes C
     * and B. If nothing matches, the whole stack is emptied and false is returned.
     */
    public boolean removeFrgTill(String tag) {
        try {
            if (!isActivityNotRunning()) {
                if (frgStack != null && frgStack.size() > 0) {
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    for (int i = 0; i < frgStack.size(); i++) {
                        Fragment fragment = frgStack.lastElement();
                        if (fragment != null) {
                            if (fragment.getClass().getSimpleName().equalsIgnoreCase(tag) || fragment.getTag() != null && fragment.getTag().equalsIgnoreCase(tag)) {
                                fragmentTransaction.commit();
                                return true;
                            } else {
                                if (removeFrgFromStack(null)) {
                                    // Stepping back keeps the loop running while the stack
                                    // shrinks; each pass tests the top, not index i, so i only
                                    // counts passes.
                                    i--;
                                }
                            }
                        }
                    }
                    fragmentTransaction.commit();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "removeFrgTill", e);
            log.error(TAG + " removeFrgTill" + e.getMessage());
        }
        return false;
    }

    /**
     * Removes every tracked fragment whose tag, or class name when it has no tag, matches any
     * given tag ignoring case, wherever it sits. Returns true only when the number removed equals
     * the number of tags passed. For tags (A,B) and stack [A,X,B] both go and it returns true; for
     * tag (A) and stack [A,A] two go and it returns false.
     */
    public boolean removeFrgOnly(String... fragmentTags) {
        int removedCount = 0;
        try {
            if (isActivityNotRunning() || fragmentTags == null || fragmentTags.length <= 0) {
                return false;
            }
            if (frgStack == null || frgStack.size() <= 0) {
                return false;
            }
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < frgStack.size(); i++) {
                Fragment fragment = frgStack.get(i);
                if (fragment != null) {
                    String tag = fragment.getTag() != null ? fragment.getTag() : fragment.getClass().getSimpleName();
                    for (int j = 0; j < fragmentTags.length; j++) {
                        // The helper removes the first match from the bottom, which is this entry
                        // because earlier matches were already removed; each removal also re-shows
                        // the current top.
                        if (tag.equalsIgnoreCase(fragmentTags[j]) && removeFrgFromStack(tag, null)) {
                            // Re-checks the same index, which after the shift holds the next
                            // entry.
                            i--;
                            removedCount++;
                            break;
                        }
                    }
                }
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
            Log.e(TAG, " removeFrgOnly" + e.getMessage());
            log.error(TAG + " removeFrgOnly" + e.getMessage());
        }
        return removedCount == fragmentTags.length ? true : false;
    }

    /**
     * popFrg, removeFrgTill and removeFrgOnly skip their transactions when this is true.
     */
    public boolean isActivityNotRunning() {
        return isFinishing() || isDestroyed();
    }

}
