package android.support.v4.app;

/**
 * Base of the fragment pagers whose pages are rebuilt from changing data. Pages are created by
 * getItem and their state is saved and restored as in FragmentStatePagerAdapter.
 */
public abstract class FixedFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public FixedFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
