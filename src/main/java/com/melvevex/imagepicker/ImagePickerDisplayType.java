/*
 * The two layouts the picker can show a folder's images in.
 */
package com.melvevex.imagepicker;

public enum ImagePickerDisplayType {
  Grid, List
}
