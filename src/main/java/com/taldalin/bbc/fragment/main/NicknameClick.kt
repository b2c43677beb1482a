/*
 * Runs when the nickname entry is tapped, and only if the login check passes. It fills the
 * nickname label from the stored username, then shows the personal popup over the `ll_all` layout
 * and dims the background to 0.7.
 */
package com.taldalin.bbc.fragment.main

import android.content.Intent
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import com.taldalin.bbc.R
import com.taldalin.bbc.activity.EditXinxiActivity
import com.taldalin.bbc.manager.LoginManager
import com.taldalin.bbc.utils.PrefsUtil

class NicknameClick(private val home: Home) : () -> Unit {
    override fun invoke() {
        if (LoginManager.checkLogin(home.context, true)) {
            val username = PrefsUtil.getValue("username")
            // An empty stored username shows the set-nickname prompt in blue. The label's click
            // then opens `EditXinxiActivity` with `type` set to `nickname`.
            if (username == "") {
                home.tv_nickname_value.text = home.getString(R.string.set_nickname)
                home.tv_nickname_value.setTextColor(ContextCompat.getColor(home.context!!, R.color.blue_font))
                home.setOnceClick(home.tv_nickname_value) {
                    home.startActivity(
                        Intent(home.context, EditXinxiActivity::class.java)
                            .putExtra("type", "nickname")
                    )
                }
            } else {
                home.tv_nickname_value.text = PrefsUtil.getValue("username", home.getString(R.string.set_nickname))
                home.tv_nickname_value.setTextColor(ContextCompat.getColor(home.context!!, R.color.gray_font))
                // For a user who already has a name, an empty block is registered here in place of
                // the editor-opening one.
                home.setOnceClick(home.tv_nickname_value){
                }
            }
            home.personalPopupWindow!!.showAtLocation(home.view!!.findViewById<View>(R.id.ll_all), Gravity.NO_GRAVITY,0,0)
            home.backgroundAlpha(0.7f)
        }
    }
}
