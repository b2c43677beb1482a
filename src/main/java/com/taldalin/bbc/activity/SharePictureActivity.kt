/*
 * Shows two invite pages in a swipeable pager, copies an invite link built from the stored invite
 * code, and saves the page on screen as a picture. initData fills the fragment list, binds it to
 * the pager and records the selected page in index. The save handler reads index to pick which
 * fragment's view is rendered to a bitmap. Saving runs only after storage write permission is
 * granted.
 */
package com.taldalin.bbc.activity

import android.Manifest
import androidx.viewpager.widget.ViewPager
import com.taldalin.bbc.R
import com.taldalin.bbc.adapter.PagerAdapter
import com.taldalin.bbc.base.BaseActivity
import com.taldalin.bbc.fragment.invite.InviteFriendsOne
import com.taldalin.bbc.fragment.invite.InviteFriendsTwo
import com.taldalin.bbc.utils.PrefsUtil
import com.taldalin.bbc.utils.ViewToLocal
import com.taldalin.bbc.utils.ViewUtil
import com.cytevex.pandatools.extensions.toast
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_share_picture.*
import me.yokeyword.fragmentation.SupportFragment

class SharePictureActivity : BaseActivity() {
    /**
     * Holds the pager's pages in display order. initData appends to it, so running initData again
     * would add duplicate pages.
     */
    var list = ArrayList<SupportFragment>()
    override fun getLayoutId(): Int {
        return R.layout.activity_share_picture

    }

    override fun initData() {
        list.add(InviteFriendsOne())
        list.add(InviteFriendsTwo())
        val adapter = PagerAdapter(supportFragmentManager, list)
        vp.adapter = adapter

        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // This is the only place index changes. It starts at 0, which matches the first
                // page shown before any swipe.
                index = position
            }
        })
        // The link is the fixed address with the stored invite code appended as a query value.
        copylink.setOnceClick {
            ViewUtil.copy(
                this,
                "http://invite-host.example/#/userInfo?invitationCode=" + PrefsUtil.getValue(
                    "inviteCode"
                )
            )
            toast(getString(R.string.copy_succeed))
        }
        save_image.setOnceClick {
            // The permission request resolves asynchronously, and the save happens in the
            // callback.
            RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : Consumer<Boolean> {
                    override fun accept(granted: Boolean) {
                        if (granted) {
                            // Save the currently shown invite page as a picture
                            val saved = if (index == 0) {
                                val item =
                                    adapter.getItem(index) as InviteFriendsOne


                                ViewToLocal.savePicture(
                                    this@SharePictureActivity,
                                    ViewToLocal.viewToBitmap(item.view!!.findViewById(R.id.invite_one)),
                                    "invite$index"
                                )
                            } else {
                                val item =
                                    adapter.getItem(index) as InviteFriendsTwo


                                ViewToLocal.savePicture(
                                    this@SharePictureActivity,
                                    ViewToLocal.viewToBitmap(item.view!!.findViewById(R.id.invite_one)),
                                    "invite$index"
                                )
                            }
                            // The boolean from savePicture chooses between the success and failure
                            // messages.
                            toast(getString(if (saved) R.string.saved_to_local_album else R.string.save_failed))
                        } else
                            toast(R.string.permission_write_needed)
                    }
                })
        }
    }

    var index = 0

    override fun initView() {

    }
}
