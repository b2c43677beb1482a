/*
 * Behaves like InviteFriendsOne, except that getLayoutId returns fragment_invite_two. initData
 * turns an invite link ending in the stored "inviteCode" preference into a QR bitmap for qr_code
 * and writes the code into invitation_code. Both calls go through requireView(), so they need the
 * fragment's view to exist first.
 */
package com.taldalin.bbc.fragment.invite

import android.widget.ImageView
import android.widget.TextView
import com.taldalin.bbc.R
import com.taldalin.bbc.base.BaseFragment
import com.taldalin.bbc.utils.PrefsUtil
import com.taldalin.bbc.utils.QRCodeUtil

class InviteFriendsTwo:BaseFragment() {
    override fun initData() {
        requireView().findViewById<ImageView>(R.id.qr_code).apply {
            val qrImage = QRCodeUtil.createQRImage(
                "http://invite.example/#/userInfo?invitationCode=" + PrefsUtil.getValue(
                    "inviteCode"
                ), 400, 400, null
            )
            setImageBitmap(qrImage)
        }
        requireView().findViewById<TextView>(R.id.invitation_code).apply {
            text = getString(R.string.invitation_code,PrefsUtil.getValue("inviteCode"))
        }
    }

    override fun initView() {}

    override fun getLayoutId(): Int {
        return R.layout.fragment_invite_two
    }

}
