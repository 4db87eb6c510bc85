package base;

/**
 * Base of a fragment that the main screen shows and hides as a bottom tab.
 */
public abstract class BaseTabFragment extends BaseFragment {
}
