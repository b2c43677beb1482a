/*
 * A payment-password dialog that reports the finished password through a PwdClick callback.
 * onCreate wires the close icon, blocks cancelling, focuses the PasswordView and listens for a
 * complete password. When a password is complete, the callback gets the text read back from the
 * view. On dismiss the soft keyboard is toggled, and show() widens the window to 70% of the
 * screen.
 */
package com.taldalin.bbc.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import com.taldalin.bbc.R
import com.taldalin.bbc.utils.ViewUtil
import com.taldalin.bbc.view.PasswordView

 class PayDialog : Dialog {
     /**
      * Public, and also set through setClickListener; while null, a completed password is ignored.
      */
     var  defaultListener: PayDialog.PwdClick? = null
     constructor(ctx: Context):this(ctx,R.style.commonDialogStyle)
     constructor(ctx:Context,theme: Int):super(ctx,theme)


     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)

         // The layout is inflated with no parent and then set as the content view.
         setContentView(layoutInflater.inflate(R.layout.dialog_pay,null))

         findViewById<ImageView>(R.id.iv_close).setOnClickListener(object :View.OnClickListener{
             override fun onClick(p0: View?) {
                 dismiss()
             }
         })

         // The back key and taps outside do not close the dialog; it closes only through the close
         // icon or a dismiss() call.
         setCancelable(false)





         // Focus goes to the password view so that typing goes into it as soon as the dialog
         // opens.
         findViewById<PasswordView>(R.id.iv_pwd).requestFocus()



         // toggleSoftInput flips the current keyboard state rather than hiding it, so this relies
         // on the keyboard being shown when the dialog closes.
         setOnDismissListener(object :DialogInterface.OnDismissListener{
             override fun onDismiss(di: DialogInterface?) {
                 val systemService = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                 systemService.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0) //切换输入法显示状态


             }
         })


         findViewById<PasswordView>(R.id.iv_pwd).setPasswordListener(object : PasswordView.PasswordListener {
             override fun passwordComplete(password: String?) {
                 // The password is read from the view instead of using the callback argument; the
                 // change and enter callbacks are left empty, so only completion reaches the
                 // listener.
                 defaultListener?.let {
                     it.click(findViewById<PasswordView>(R.id.iv_pwd).password)
                 }
             }
             override fun passwordChange(changeText: String?) {
             }
             override fun keyEnterPress(password: String?, isComplete: Boolean) {
             }
         })

     }

     fun  setClickListener(listener:PayDialog.PwdClick?){
         this.defaultListener = listener
     }

     /**
      * Safe calls are used here, so a missing window leaves the size unchanged; otherwise the
      * width is 0.7 of ViewUtil.screenWidth(), e.g. 720 px gives 504.
      */
     override fun show() {
         super.show()
         val params = window?.attributes
         if (params != null){
             params.width = (0.7f* ViewUtil.screenWidth()).toInt()
         }
         window?.attributes = params
     }

    /**
     * Implemented by the caller to receive the completed password.
     */
    interface PwdClick{
        fun click(pwd:String)
    }

}
