/*
 * A tab fragment that keeps its launch arguments and passes them, merged with new ones, to
 * fragments it opens for a result. On a result with code 11 it pops back through its recorded
 * entry and forwards the result to its own caller.
 */
package com.soldaria.caloriecounter.util.ui;

import android.os.Bundle;

public class BundledTabFragment extends TabFragment {
  private Bundle bundle;
  private String backStackRecordName;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    bundle = getNotNullBundle(getArguments());
  }

  protected String replaceFragmentForResult(Class<? extends TabFragment> fragmentClass,
      Bundle args, int requestCode) {
    Bundle extras = new Bundle();
    // Its own arguments go in first, so keys in args with the same name override them.
    extras.putAll(bundle);
    extras.putAll(getNotNullBundle(args));
    backStackRecordName = super.replaceFragmentForResult(fragmentClass, extras, requestCode);
    return backStackRecordName;
  }

  @Override
  public void onReceiveResult(int requestCode, Bundle result) {
    final int resultCode = result.getInt("com.soldaria.caloriecounter.extra.RESULT_CODE");
    switch (resultCode) {
      case 11:
        // 1: pop inclusive of the named record
        getActivity().getSupportFragmentManager()
            .popBackStack(backStackRecordName, 1);
        setResult(result);
        break;
    }
  }

  private Bundle getNotNullBundle(Bundle bundle) {
    // A fresh bundle replaces null or the shared Bundle.EMPTY instance.
    if (bundle == null || bundle == Bundle.EMPTY) {
      return new Bundle();
    }
    return bundle;
  }
}
