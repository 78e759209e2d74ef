/*
 * Supplies the pages of a FragmentStatePagerAdapter: position 0 is CurrentFragment, 1 is
 * HistoryFragment and 2 is ReferalFragment, and the page count comes from the caller.
 */
package mail.army.echs.appointment.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import mail.army.echs.appointment.Fragment.CurrentFragment;
import mail.army.echs.appointment.Fragment.HistoryFragment;
import mail.army.echs.appointment.Fragment.ReferalFragment;

public class HistoryAdapter extends FragmentStatePagerAdapter {
    int pageCount;

    public HistoryAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }


    @Override
    public Fragment getItem(int position) {

        // A new fragment is created for each request. With pageCount 4, position 3 matches no case
        // and returns null.
        switch (position) {
            case 0:
                return new CurrentFragment();
            case 1:
                return new HistoryFragment();
            case 2:
                return new ReferalFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
