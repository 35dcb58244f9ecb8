/*
 * Binds the fragment's addressEditView to the view with id physical_address, cast to
 * PhysicalAddressEditView, and reset clears that reference.
 */
package com.melvevex.quickview.campaign;

import com.melvevex.quickview.R;

public class PhysicalAddressEditorFragment$$ViewInjector
{
  public static void inject( butterknife.ButterKnife.Finder finder, final PhysicalAddressEditorFragment target, Object source )
  {
    target.addressEditView = ( com.melvevex.view.address.PhysicalAddressEditView )finder.findRequiredView( source, R.id.physical_address, "field \'_physicalAddressEditView\'" );
  }

  public static void reset( PhysicalAddressEditorFragment target )
  {
    target.addressEditView = null;
  }
}
