/*
 * Turns a layout resource id plus an inflated root view into the matching binding object for
 * nineteen layouts, and answers the reverse lookups a data binding mapper must serve. A resource
 * id is first narrowed to a local code from 1 to 19 through a sparse table. The root view's tag is
 * then compared with that layout's expected "layout/<name>_0" string before the binding is built.
 * getLayoutId maps a tag string back to its resource id, and convertBrIdToString maps BR ids back
 * to variable names, each through its own nested table.
 */
package com.zalrorel.winkchat;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalrorel.winkchat.databinding.AccountBindBindingImpl;
import com.zalrorel.winkchat.databinding.ActivityCoindetailListBindingImpl;
import com.zalrorel.winkchat.databinding.ActivityMygiftListBindingImpl;
import com.zalrorel.winkchat.databinding.ActivitySelectTagBindingImpl;
import com.zalrorel.winkchat.databinding.ActivitySettingBindingImpl;
import com.zalrorel.winkchat.databinding.ActivityVodMainBindingImpl;
import com.zalrorel.winkchat.databinding.FragmentRpsMatchBindingImpl;
import com.zalrorel.winkchat.databinding.FragmentRpsResultBindingImpl;
import com.zalrorel.winkchat.databinding.FragmentRpsRunningBindingImpl;
import com.zalrorel.winkchat.databinding.FragmentRpsStartBindingImpl;
import com.zalrorel.winkchat.databinding.ItemBlackBindingImpl;
import com.zalrorel.winkchat.databinding.JubaoLayoutBindingImpl;
import com.zalrorel.winkchat.databinding.MsgTitleLayoutBindingImpl;
import com.zalrorel.winkchat.databinding.SettingBindEmailBindingImpl;
import com.zalrorel.winkchat.databinding.SettingBindPhoneBindingImpl;
import com.zalrorel.winkchat.databinding.SettingChangePhoneBindingImpl;
import com.zalrorel.winkchat.databinding.SettingPrivacyBindingImpl;
import com.zalrorel.winkchat.databinding.ViewRvItemBindingImpl;
import com.zalrorel.winkchat.databinding.ViewUserTalkingBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout codes run from 1 to 19 with no gaps; 0 stays free because SparseIntArray.get
   * returns 0 for a missing key, which getDataBinder reads as an unknown layout.
   */
  private static final int LAYOUT_ACCOUNTBIND = 1;

  private static final int LAYOUT_ACTIVITYCOINDETAILLIST = 2;

  private static final int LAYOUT_ACTIVITYMYGIFTLIST = 3;

  private static final int LAYOUT_ACTIVITYSELECTTAG = 4;

  private static final int LAYOUT_ACTIVITYSETTING = 5;

  private static final int LAYOUT_ACTIVITYVODMAIN = 6;

  private static final int LAYOUT_FRAGMENTRPSMATCH = 7;

  private static final int LAYOUT_FRAGMENTRPSRESULT = 8;

  private static final int LAYOUT_FRAGMENTRPSRUNNING = 9;

  private static final int LAYOUT_FRAGMENTRPSSTART = 10;

  private static final int LAYOUT_ITEMBLACK = 11;

  private static final int LAYOUT_JUBAOLAYOUT = 12;

  private static final int LAYOUT_MSGTITLELAYOUT = 13;

  private static final int LAYOUT_SETTINGBINDEMAIL = 14;

  private static final int LAYOUT_SETTINGBINDPHONE = 15;

  private static final int LAYOUT_SETTINGCHANGEPHONE = 16;

  private static final int LAYOUT_SETTINGPRIVACY = 17;

  private static final int LAYOUT_VIEWRVITEM = 18;

  private static final int LAYOUT_VIEWUSERTALKING = 19;

  /**
   * Keyed by R.layout resource id, with the local code as value; sized 19 for one slot per layout.
   * Each layout here must also appear in the switch of getDataBinder and in InnerLayoutIdLookup,
   * or one of the lookup paths will not find it.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(19);

  static {
    // Runs once when the class loads, so the table is full before any getDataBinder call; a
    // resource id not put here reads back as 0.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.account_bind, LAYOUT_ACCOUNTBIND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_coindetail_list, LAYOUT_ACTIVITYCOINDETAILLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_mygift_list, LAYOUT_ACTIVITYMYGIFTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_select_tag, LAYOUT_ACTIVITYSELECTTAG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting, LAYOUT_ACTIVITYSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vod_main, LAYOUT_ACTIVITYVODMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_rps_match, LAYOUT_FRAGMENTRPSMATCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_rps_result, LAYOUT_FRAGMENTRPSRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_rps_running, LAYOUT_FRAGMENTRPSRUNNING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_rps_start, LAYOUT_FRAGMENTRPSSTART);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_black, LAYOUT_ITEMBLACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.jubao_layout, LAYOUT_JUBAOLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.msg_title_layout, LAYOUT_MSGTITLELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setting_bind_email, LAYOUT_SETTINGBINDEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setting_bind_phone, LAYOUT_SETTINGBINDPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setting_change_phone, LAYOUT_SETTINGCHANGEPHONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.setting_privacy, LAYOUT_SETTINGPRIVACY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_rv_item, LAYOUT_VIEWRVITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_user_talking, LAYOUT_VIEWUSERTALKING);
  }

  /**
   * Returns null when the layout id is not one of the nineteen; for a known layout, a missing tag
   * raises RuntimeException and a mismatched tag raises IllegalArgumentException. Example:
   * R.layout.item_black gives code 11, and a root view tagged "layout/item_black_0" yields a new
   * ItemBlackBindingImpl.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A result of 0 means the id was absent, since every stored code is at least 1.
    if(localizedLayoutId > 0) {
      // The tag is the only thing checked against the layout, so a view without one cannot be
      // matched and fails here before any case runs.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Each case has this shape: the tag must equal the exact string for that layout, and
        // equals is called on the literal, so a tag of another type simply fails the match.
        case  LAYOUT_ACCOUNTBIND: {
          if ("layout/account_bind_0".equals(tag)) {
            return new AccountBindBindingImpl(component, view);
          }
          // Reached when the tag is non-null but is not the exact string for this layout; the
          // message carries the received tag.
          throw new IllegalArgumentException("The tag for account_bind is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCOINDETAILLIST: {
          if ("layout/activity_coindetail_list_0".equals(tag)) {
            return new ActivityCoindetailListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_coindetail_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMYGIFTLIST: {
          if ("layout/activity_mygift_list_0".equals(tag)) {
            return new ActivityMygiftListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_mygift_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSELECTTAG: {
          if ("layout/activity_select_tag_0".equals(tag)) {
            return new ActivitySelectTagBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_select_tag is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSETTING: {
          if ("layout/activity_setting_0".equals(tag)) {
            return new ActivitySettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVODMAIN: {
          if ("layout/activity_vod_main_0".equals(tag)) {
            return new ActivityVodMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_vod_main is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRPSMATCH: {
          if ("layout/fragment_rps_match_0".equals(tag)) {
            return new FragmentRpsMatchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_rps_match is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRPSRESULT: {
          if ("layout/fragment_rps_result_0".equals(tag)) {
            return new FragmentRpsResultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_rps_result is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRPSRUNNING: {
          if ("layout/fragment_rps_running_0".equals(tag)) {
            return new FragmentRpsRunningBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_rps_running is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRPSSTART: {
          if ("layout/fragment_rps_start_0".equals(tag)) {
            return new FragmentRpsStartBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_rps_start is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBLACK: {
          if ("layout/item_black_0".equals(tag)) {
            return new ItemBlackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_black is invalid. Received: " + tag);
        }
        case  LAYOUT_JUBAOLAYOUT: {
          if ("layout/jubao_layout_0".equals(tag)) {
            return new JubaoLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for jubao_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MSGTITLELAYOUT: {
          if ("layout/msg_title_layout_0".equals(tag)) {
            return new MsgTitleLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for msg_title_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGBINDEMAIL: {
          if ("layout/setting_bind_email_0".equals(tag)) {
            return new SettingBindEmailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for setting_bind_email is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGBINDPHONE: {
          if ("layout/setting_bind_phone_0".equals(tag)) {
            return new SettingBindPhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for setting_bind_phone is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGCHANGEPHONE: {
          if ("layout/setting_change_phone_0".equals(tag)) {
            return new SettingChangePhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for setting_change_phone is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGPRIVACY: {
          if ("layout/setting_privacy_0".equals(tag)) {
            return new SettingPrivacyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for setting_privacy is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWRVITEM: {
          if ("layout/view_rv_item_0".equals(tag)) {
            return new ViewRvItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_rv_item is invalid. Received: " + tag);
        }
        // Last of the nineteen cases; a new layout needs a case here with its own tag string and
        // binding class.
        case  LAYOUT_VIEWUSERTALKING: {
          if ("layout/view_user_talking_0".equals(tag)) {
            return new ViewUserTalkingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_user_talking is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the code is 0, because every code from 1 to 19 has a case that returns or
    // throws.
    return null;
  }

  /**
   * Multi-view form: a null or empty array gives null, and for a known layout only the first
   * view's tag is checked. Every path that does not throw returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check: a tag such as "layout/view_rv_item_0" maps to R.layout.view_rv_item.
   * A null or unrecognised tag gives 0 rather than an exception.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The first call here loads InnerLayoutIdLookup and fills its map; a missing key comes back as
    // null and is turned into 0 before unboxing.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the BR variable name for an id; for example, 6 gives "viewModel". An id outside 0 to 7
   * gives null, because SparseArray.get returns null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Lists one further mapper, from the data binding base adapters library, for the caller to use
   * alongside this one. A new list and a new mapper are built on every call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the BR id to name table. As a static nested class it is initialized on first use, here
   * by convertBrIdToString. Its eight entries must stay in step with the constants in BR.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(8);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "actionClickListener");
      sKeys.put(2, "clickListener");
      sKeys.put(3, "friend");
      sKeys.put(4, "itemClick");
      sKeys.put(5, "presenter");
      sKeys.put(6, "viewModel");
      sKeys.put(7, "viewModule");
    }
  }

  /**
   * Tag-to-resource-id table for getLayoutId, filled on first use. Its keys are the same strings
   * that the switch in getDataBinder compares against, so the two must change together.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(19);

    static {
      sKeys.put("layout/account_bind_0", com.zalrorel.winkchat.R.layout.account_bind);
      sKeys.put("layout/activity_coindetail_list_0", com.zalrorel.winkchat.R.layout.activity_coindetail_list);
      sKeys.put("layout/activity_mygift_list_0", com.zalrorel.winkchat.R.layout.activity_mygift_list);
      sKeys.put("layout/activity_select_tag_0", com.zalrorel.winkchat.R.layout.activity_select_tag);
      sKeys.put("layout/activity_setting_0", com.zalrorel.winkchat.R.layout.activity_setting);
      sKeys.put("layout/activity_vod_main_0", com.zalrorel.winkchat.R.layout.activity_vod_main);
      sKeys.put("layout/fragment_rps_match_0", com.zalrorel.winkchat.R.layout.fragment_rps_match);
      sKeys.put("layout/fragment_rps_result_0", com.zalrorel.winkchat.R.layout.fragment_rps_result);
      sKeys.put("layout/fragment_rps_running_0", com.zalrorel.winkchat.R.layout.fragment_rps_running);
      sKeys.put("layout/fragment_rps_start_0", com.zalrorel.winkchat.R.layout.fragment_rps_start);
      sKeys.put("layout/item_black_0", com.zalrorel.winkchat.R.layout.item_black);
      sKeys.put("layout/jubao_layout_0", com.zalrorel.winkchat.R.layout.jubao_layout);
      sKeys.put("layout/msg_title_layout_0", com.zalrorel.winkchat.R.layout.msg_title_layout);
      sKeys.put("layout/setting_bind_email_0", com.zalrorel.winkchat.R.layout.setting_bind_email);
      sKeys.put("layout/setting_bind_phone_0", com.zalrorel.winkchat.R.layout.setting_bind_phone);
      sKeys.put("layout/setting_change_phone_0", com.zalrorel.winkchat.R.layout.setting_change_phone);
      sKeys.put("layout/setting_privacy_0", com.zalrorel.winkchat.R.layout.setting_privacy);
      sKeys.put("layout/view_rv_item_0", com.zalrorel.winkchat.R.layout.view_rv_item);
      sKeys.put("layout/view_user_talking_0", com.zalrorel.winkchat.R.layout.view_user_talking);
    }
  }
}
