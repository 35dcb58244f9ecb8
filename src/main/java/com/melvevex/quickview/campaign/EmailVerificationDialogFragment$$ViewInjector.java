/*
 * Binds the dialog's emailField to the view with id email from the source, and reset clears that
 * reference again.
 */
package com.melvevex.quickview.campaign;

import com.melvevex.quickview.R;

public class EmailVerificationDialogFragment$$ViewInjector
{
  public static void inject( butterknife.ButterKnife.Finder finder, final EmailVerificationDialogFragment target, Object source )
  {
    target.emailField = ( android.widget.EditText )finder.findRequiredView( source, R.id.email, "field \'_email\'" );
  }

  public static void reset( EmailVerificationDialogFragment target )
  {
    target.emailField = null;
  }
}
