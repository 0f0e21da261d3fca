/*
 * Receiver for results keyed by request code, delivered either as a result bundle or as an
 * activity result intent.
 */
package com.soldaria.caloriecounter.util.ui;

import android.content.Intent;
import android.os.Bundle;

public interface FragmentResultCallback {
  public void onReceiveResult(int requestCode, final Bundle result);
  public void onReceiveActivityResult(int requestCode, final int resultCode, final Intent data);
}
