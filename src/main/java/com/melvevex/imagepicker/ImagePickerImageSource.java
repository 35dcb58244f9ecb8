/*
 * The two places the picker takes its folders and images from.
 */
package com.melvevex.imagepicker;

public enum ImagePickerImageSource {
  Gallery, Library
}
