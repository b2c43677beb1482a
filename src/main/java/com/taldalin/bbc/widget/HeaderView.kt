/*
 * A title-bar layout with a back button, a title and a right slot that holds an image, text or
 * both, set up entirely in the constructor. The constructor reads the HeaderView attributes,
 * inflates the header layout into itself, fixes the height at 45 dp and chooses the right slot's
 * visibility from rightType. The setters then change the title, the right slot and the click
 * callbacks at runtime. Each background change also switches the back icon and title to black, so
 * a custom back icon lasts only until the next such change.
 */
package com.taldalin.bbc.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.taldalin.bbc.R
import com.taldalin.bbc.extensions.invisible
import com.taldalin.bbc.extensions.visible
import com.taldalin.bbc.utils.ViewUtil

class HeaderView : RelativeLayout {

    private lateinit var ctx: Context
    private lateinit var tvTitle: TextView
    private lateinit var btnBack: ImageView
    private lateinit var line: View
    private lateinit var btnRight: ImageView
    private lateinit var tvRight: TextView

    private var defaultRightRes: Drawable? = null
    private var defaultRightText: String? = null
    private var defaultRightType: Int = 0
    private var defaultTitle: String? = null
    private var defaultColor: Int = 0

    constructor(ctx: Context) : this(ctx, null)

    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)

    constructor(ctx: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr) {
        this.ctx = ctx

        // This runs after the View constructor, so it replaces any android:id given in the layout,
        // and every HeaderView ends up with this same id.
        setId(R.id.layout_header)

        // With null attrs, as from the one-argument constructor, the defaults apply: isDarkTheme
        // is true and rightType is 0.
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.HeaderView)

        defaultColor = ContextCompat.getColor(ctx, R.color.color_white)
        val darkTheme = array.getBoolean(R.styleable.HeaderView_isDarkTheme, true)
        defaultRightType = array.getInteger(R.styleable.HeaderView_rightType, 0)
        array.recycle()

        gravity = Gravity.BOTTOM
        LayoutInflater.from(this.ctx).inflate(R.layout.layout_header, this)
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(45f))

        tvTitle = findViewById(R.id.tv_header_title)
        btnBack = findViewById(R.id.btn_header_back)
        btnRight = findViewById(R.id.btn_header_right)
        tvRight = findViewById(R.id.tx_header_right)

        line = findViewById(R.id.head_bottom_line)
        if(darkTheme){
            // INVISIBLE rather than GONE keeps the line's space, so the dark and light themes have
            // the same height.
            line.visibility = View.INVISIBLE
        }

         // Example: rightType 2 shows only the text and hides the image. Values outside 0 to 3
         // match no branch and leave both views as the inflated layout has them.
         when (defaultRightType) {
            0 -> {
                invisible(btnRight)
                invisible(tvRight)
            }
            1 -> {
                visible(btnRight)
                invisible(tvRight)
            }
            2 -> {
                visible(tvRight)
                invisible(btnRight)
            }
            3 -> {
                visible(tvRight)
                visible(btnRight)
            }
        }

        // The attributes are read a second time because the first array is recycled before the
        // children are found; only non-null values replace the layout's defaults.
        val rightArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.HeaderView)
        defaultRightRes = rightArray.getDrawable(R.styleable.HeaderView_rightImg)
        defaultRightText = rightArray.getString(R.styleable.HeaderView_rightText)
        defaultTitle = rightArray.getString(R.styleable.HeaderView_title)
        defaultRightRes?.let { btnRight.setImageDrawable(it) }
        defaultRightText?.let { tvRight.text = it }
        defaultTitle?.let { tvTitle.text = it }
        rightArray.recycle()
        setBackgroundColor(ContextCompat.getColor(ctx, R.color.color_white))
    }

    /**
     * 设置左边返回键监听
     */
    fun setOnBackPressListener(listener: View.OnClickListener) {
        btnBack.setOnClickListener(listener)
    }

    fun setOnBackPressListener(listener: () -> Unit) {
        btnBack.setOnClickListener { listener() }
    }

    /**
     * 设置右边按钮或文字监听
     */
    fun setOnRightPressListener(listener: () -> Unit) {
        // Both views get the same callback, so it fires from whichever of them is visible.
        btnRight.setOnClickListener { listener() }
        tvRight.setOnClickListener { listener() }
    }

    /**
     * 设置左边图标并且设置图标点击监听
     */
    fun setOnBackPressListener(drawResId: Int, listener: View.OnClickListener) {
        // A later setBackground call resets this icon to the black back icon.
        btnBack.setImageResource(drawResId)
        btnBack.setOnClickListener(listener)
    }


    /**
     * 设置右面文字
     */
    fun setRightString(res: Int) {
        // This shows the text and hides the image whatever rightType was; setRightImg does the
        // reverse.
        tvRight.text = ctx.getString(res)
        visible(tvRight)
        invisible(btnRight)
    }

    fun setRightHide() {
        invisible(tvRight)
        invisible(btnRight)
    }

    /**
     * 设置右面图片
     */
    fun setRightImg(res: Int) {
        btnRight.setImageResource(res)
        invisible(tvRight)
        visible(btnRight)
    }


    /**
     * 设置标题
     */
    fun setTitle(res: Int) {
        tvTitle.text = ctx.getString(res)
    }

    fun setTitle(s:String){
        tvTitle.text = s
    }


    /**
     * Any background change also switches the back icon and title to their black variants; the
     * constructor's setBackgroundColor reaches here through View. A background from the layout
     * comes in View's constructor, before the children exist, and is applied without the switch.
     */
    override fun setBackground(background: Drawable?) {
        super.setBackground(background)
        // View's constructor can call setBackground before btnBack is assigned; reading the
        // lateinit there would throw, so the switch is skipped until the children exist.
        if (!this::btnBack.isInitialized) return
        btnBack.setImageResource(R.mipmap.ic_back_black)
        tvTitle.setTextColor(ContextCompat.getColor(ctx, R.color.color_black))
    }

}
