/*
 * Callback that receives a library File once the user picks one.
 */
package com.melvevex.quickview.campaign.callback;

import com.melvevex.appconnect.v2.library.File;

public interface MyLibraryFileSelectedCallback {

  void onFileSelected(File file);
}
