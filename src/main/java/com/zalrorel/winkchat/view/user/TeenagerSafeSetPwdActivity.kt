/*
 * Runs a four-digit teenager-mode password screen that either sets a new password through two
 * matching entries or, when one is already stored, checks the entry against it. In initView the
 * stored value under TEENAGER_SAFE_FILE and TEENAGER_SAFE_PWD_KEY chooses the starting mode in
 * type. The text watcher then moves type from SETTING_PWD_FIRST to SETTING_PWD_SECOND, keeping
 * firstPwd, and passes a four-character entry to confirmPwd or verifyPwd. A failed confirmation
 * opens a dialog that resets both fields to the first step. Uncertified users are sent to
 * CertificationActivity first, and the screen closes if they come back without RESULT_OK while
 * still uncertified.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.TeenagerOpenedEvent
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager

class TeenagerSafeSetPwdActivity : BaseActivity() {

  /**
   * Tags the certification launch so onActivityResult can react to its result.
   */
  private val TEENAGER_SAFE_REQUEST_CODE = 1009

  /**
   * Each of these view getters calls findViewById on every access rather than caching the view.
   */
  private val tvTitle: TextView
    get() = findViewById(R.id.tvTitle)

  private val ivBack: ImageView
    get() = findViewById(R.id.ivBack)

  private val etInputPwd: EditText
    get() = findViewById(R.id.etInputPwd)

  private val tvTipLabel: TextView
    get() = findViewById(R.id.tv_tip_label)

  private val tvPwdLabel: TextView
    get() = findViewById(R.id.tv_pwd_label)

  private val tvForgetPwd: TextView
    get() = findViewById(R.id.tv_forget_pwd)

  /**
   * Builds a new array on each access, holding the four cells that echo the hidden input's
   * characters.
   */
  private val viewPwdGroup: Array<TextView>
    get() = arrayOf(
      findViewById(R.id.pwd_one),
      findViewById(R.id.pwd_two),
      findViewById(R.id.pwd_three),
      findViewById(R.id.pwd_four)
    )

  /**
   * Holds one of the three mode constants and stays null until initView runs.
   */
  var type: String? = null

  /**
   * Holds the first entry until the confirming entry arrives.
   */
  var firstPwd: String? = null

  var dialog: Dialog? = null

  protected override fun monCreate(savedInstanceState: Bundle?) {
    super.monCreate(savedInstanceState);
    // Certification is launched, but initView still runs, so this screen is already set up when
    // the user returns.
    if (!UserManager.getInstance().userInfo.certified) {
      startActivityForResult(Intent(this@TeenagerSafeSetPwdActivity, CertificationActivity::class.java), TEENAGER_SAFE_REQUEST_CODE);
    }
    initView();
  }

  private fun initView() {
    tvTitle.text =getString(R.string.Teenager_Title);
    ivBack.setVisibility(View.VISIBLE);
    val teenagerPwd = SPUtil.readString(TEENAGER_SAFE_FILE, TEENAGER_SAFE_PWD_KEY)
    // Null and empty both count as no password, and verifyPwd stores "" on success, so the next
    // visit starts in setting mode.
    val isExist = if (teenagerPwd != null && teenagerPwd.length > 0) true else false;
    tvPwdLabel.text=getString(if (isExist) R.string.Common_EnterPwdTip else R.string.Teenager_SetPassword)
    type = if (isExist) ENTER_PWD_VERIFY else SETTING_PWD_FIRST;
    tvTipLabel.text=getString(if (isExist) R.string.Teenager_CloseByPassword else R.string.Teenager_PasswordUsage)
    tvForgetPwd.setVisibility(if (isExist)View.VISIBLE else View.GONE);

    var span = SpannableStringBuilder(getString(R.string.Teenager_ForgetPassword));
    // Colors the characters at indices 5 through 10 of the localized text.
    span.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_ff1185ff)), 5, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    tvForgetPwd.text = span;
    tvForgetPwd.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
      override fun onPreventClick(v: View?) {
        if (v == null) {
          uploadNullPointerException()
        }
        val activity = tvForgetPwd.getActivity()
        activity.startActivity(Intent(activity, ForgetTeenagerSafePwdActivity::class.java))
      }
    })

    etInputPwd.addTextChangedListener(object : TextWatcher{
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // All cells are cleared before refilling, so after a deletion leaves "12", the last two
        // cells show blank.
        for (pwd in viewPwdGroup) {
          pwd.text = ""
        }
        if (s != null) {
          var index = 0
          for (text in s) {
            // Characters past the fourth are not shown.
            if (index < viewPwdGroup.size) {
              viewPwdGroup[index++].text = text.toString()
            }
          }

          // Only an entry of exactly four characters acts; "123" does nothing.
          if (s.length == 4) {
            when (type) {
              SETTING_PWD_FIRST -> {
                tvPwdLabel.text=getString(R.string.Teenager_ConfirmPassword)
                type = SETTING_PWD_SECOND;
                firstPwd = s.toString();
                // Clearing the field calls onTextChanged again with length 0, which only blanks
                // the cells, and type has already moved, so the next four digits reach confirmPwd.
                etInputPwd.setText("");
              }
              SETTING_PWD_SECOND -> {
                confirmPwd(s.toString());
              }
              else -> {
                verifyPwd(s.toString());
              }
            }
          }
        }
      }

      override fun afterTextChanged(s: Editable?) {
      }

    })
  }

  /**
   * On a match this saves the password, opens the state screen, leaves any current room, posts
   * TeenagerOpenedEvent and finishes with RESULT_OK.
   */
  private fun confirmPwd(input: String) {
    if (input != firstPwd) {
      showErrorPwdDialog();
    } else {
      SPUtil.write(TEENAGER_SAFE_FILE, TEENAGER_SAFE_PWD_KEY, input);
      startActivity(Intent(this, TeenagerSafeStateActivity::class.java));
      RoomInfoManager.getInstance()?.let { it.roomEnterAndExitManager?.exitRoom() }
      RxBus2.getInstance().post(TeenagerOpenedEvent());
      setResult(Activity.RESULT_OK);
      finish();
    }
  }

  /**
   * The right button restarts setting from the first entry, and the left button closes this
   * screen.
   */
  private fun showErrorPwdDialog() {
    dialog = DialogUtil.showCenterDialog(this, R.layout.dialog_normal_layout,
       InitView { view ->
           val tvDialogTitle = view.findViewById<TextView>(R.id.tvDialogTitle);
           val tvDialogContent = view.findViewById<TextView>(R.id.tvDialogContent);
           val good = view.findViewById<TextView>(R.id.right_bt);
           tvDialogTitle.setVisibility(View.GONE)
           tvDialogContent.text=getString(R.string.Teenager_EnterAgain)
           good.text=getString(R.string.Teenager_EnterSafe)
           good.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
              if (v == null) {
                uploadNullPointerException()
              }
              dialog?.let { DialogUtilKt.tryDismiss(it) }
              etInputPwd.setText("");
              etInputPwd.requestFocus();
              KeyBoardUtil.showSoftInputFromWindow(this@TeenagerSafeSetPwdActivity, etInputPwd);
              tvPwdLabel.text=getString(R.string.Teenager_SetPassword)
              // Both firstPwd and type must be reset, or the next entry would be compared with the
              // old first entry.
              firstPwd = "";
              type = SETTING_PWD_FIRST;
            }
          });
           view.findViewById<TextView>(R.id.left_bt).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
              if (v == null) {
                uploadNullPointerException()
              }
              dialog?.let { DialogUtilKt.tryDismiss(it) }
              finish();
            }
          })
      }
    );
  }

  /**
   * A correct entry clears the stored password by writing "", and a wrong one clears the field for
   * another try with no limit on attempts.
   */
  private fun verifyPwd(input: String) {
    var teenagerPwd = SPUtil.readString(TEENAGER_SAFE_FILE, TEENAGER_SAFE_PWD_KEY);
    if (input == teenagerPwd) {
      setResult(Activity.RESULT_OK);
      SPUtil.write(TEENAGER_SAFE_FILE, TEENAGER_SAFE_PWD_KEY, "");
      finish();
    } else {
      showToast(R.string.Teenager_InputErrorPasswordTip);
      etInputPwd.setText("");
    }
  }

  protected override fun monResume() {
    super.monResume()
    // The input gets focus on every resume so typing goes straight to the hidden field.
    etInputPwd.requestFocus();
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_teenager_safe;
  }

  protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The screen closes only when certification did not return RESULT_OK and the user is still
    // uncertified.
    if (resultCode != Activity.RESULT_OK) {
      if (!UserManager.getInstance().userInfo.certified) {
        this@TeenagerSafeSetPwdActivity.finish();
      }
    }
  }

}
