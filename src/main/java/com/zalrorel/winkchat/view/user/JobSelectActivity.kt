/*
 * Shows a two-column job picker: the left list holds categories, and the right list holds the
 * sub-jobs of whichever category was tapped last. The chosen sub-job goes back to the caller.
 * monCreate picks one of the embedded JSON catalogs by language, parses it into JobBean lists and
 * builds two MyAdapter instances over them. It wires their item clicks so that each list keeps at
 * most one bean flagged isSelected. That flag, stored on the beans themselves, is the only
 * selection state; convert2 reads it to color rows, and the confirm button scans it to find the
 * result.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.model.beans.JobBean
import com.zalrorel.winkchat.model.beans.Jobs
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2

/**
 * Activity that hands its outcome back through setResult, so a caller must start it for a result
 * and read the "name" and "id" extras; when nothing is chosen it stays open and returns nothing.
 */
@Deprecated("暂时移除")
class JobSelectActivity : BaseActivity() {

    /**
     * The layout must provide the tvTitle, tvRight, rc_left and rc_right views that monCreate
     * looks up by id.
     */
    override fun getLayoutId() = R.layout.activity_job
    /**
     * All setup happens here in one pass, after the BaseActivity hook has run through super; no
     * state is restored from savedInstanceState, so the picker always opens with nothing selected.
     */
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.Info_ChooseCareer)
        // tvRight serves as the confirm button; its click handler is attached at the end of this
        // method.
        findViewById<TextView>(R.id.tvRight).text = R.string.Common_Sure.toText()

        // Both columns are plain vertical lists; the pairing between them comes only from the
        // click handlers below.
        findViewById<RecyclerView>(R.id.rc_left).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rc_right).layoutManager = LinearLayoutManager(this)

        // Only Chinese gets the datas catalog; every other language falls through to datas_e.
        val s = if(LanguageManager.isChinese()) {
            datas
        } else {
            datas_e
        }
        // Each catalog is a JSON object whose "datas" array holds categories with id, isSelected,
        // name and a "right" array of sub-jobs in the same shape. For example, category "0100"
        // holds sub-jobs "0101" through "0106". Every flag in the text is false, so both lists
        // start unselected.
        var data = Gson().fromJson<Jobs>(s, Jobs::class.java).datas

        // isLeft true turns on the background coloring that only the category column uses.
        val leftAdapter = MyAdapter(data, true)
        // The right column starts empty and is filled only when a category is tapped, so pressing
        // confirm first reaches the no-selection branch.
        var rightData = mutableListOf<JobBean>()
        val rightAdapter = MyAdapter(rightData, false)

        // Keeps one category selected by clearing every flag and then setting the tapped one; the
        // whole list is redrawn because the previously selected row's position is not tracked.
        leftAdapter.setOnItemClickListener { adapter, view, position ->
            leftAdapter.data.forEach {
                it.isSelected = false
            }
            leftAdapter.data[position].isSelected = true
            leftAdapter.notifyDataSetChanged()
            // Replaces the right column's contents with the tapped category's own sub-job list.
            rightAdapter.setNewData(leftAdapter.data[position].right)
            // Clearing after the swap matters because the sub-job beans live on in the parsed
            // data. Suppose "0101" is picked, then another category is tapped, then "0100" is
            // tapped again. Without this clear, "0101" would reappear flagged and could be
            // returned without a new tap.
            rightAdapter.data.forEach {
                it.isSelected = false
            }
            // A second redraw is needed because setNewData ran before the new sub-jobs' flags were
            // cleared.
            rightAdapter.notifyDataSetChanged()
        }
        // Same clear-then-set rule for the sub-job column; the category column is left as it is.
        rightAdapter.setOnItemClickListener { adapter, view, position ->
            rightAdapter.data.forEach {
                it.isSelected = false
            }
            rightAdapter.data[position].isSelected = true
            rightAdapter.notifyDataSetChanged()
        }
        // Adapters are attached only after their listeners are set, so no tap can reach a list
        // without a handler.
        findViewById<RecyclerView>(R.id.rc_left).adapter = leftAdapter
        findViewById<RecyclerView>(R.id.rc_right).adapter = rightAdapter

        // The confirm logic lives in onPreventClick, with 500 passed to the listener's
        // constructor.
        findViewById<TextView>(R.id.tvRight).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // uploadNullPointerException is reached only when the clicked view is null.
                v ?: uploadNullPointerException()
                // The result comes from the flags of the sub-job column alone. The category's own
                // id is never returned.
                var jobBean:JobBean? = null
                // If several beans were flagged, the scan would keep the last one; the
                // clear-then-set handlers ensure at most one is flagged.
                rightAdapter.data.forEach {
                    if (it.isSelected) {
                        jobBean = it
                    }
                }
                // Null means either no category was tapped yet or a category was tapped without
                // picking a sub-job; the toast reuses the title text and the activity stays open.
                if (jobBean == null) {
                    showToast(getString(R.string.Info_ChooseCareer))
                } else {
                    var intent = Intent()
                    // The non-null assertions rest on the null check just above.
                    intent.putExtra("name", jobBean!!.name)
                    intent.putExtra("id", jobBean!!.id)
                    // For example, with a non-Chinese language, tapping category "0100" and then
                    // the "Internet" row returns name "Internet" and id "0101". The id is what
                    // stays the same across languages.
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
    }

    /**
     * One adapter class serves both columns; isLeft only changes styling, and click handling is
     * set from outside by monCreate.
     */
    private inner class MyAdapter(datas: List<JobBean>, var isLeft: Boolean) :
        BaseQuickAdapter2<JobBean, BaseViewHolder>(R.layout.item_job, datas) {
        /**
         * Binds one row from its bean's isSelected flag and the adapter's isLeft. Category rows
         * have their background set in both branches, so a recycled row never keeps a stale
         * highlight. Sub-job rows only ever get a text color.
         */
        override fun convert2(helper: BaseViewHolder, item: JobBean) {
            // Worked cases: a selected sub-job row gets text #0091FF and no background change; an
            // unselected category row gets #999999 text and the job_left_bg background.
            if (item.isSelected) {
                helper.setTextColor(com.cuechat.voice.group.R.id.tv, Color.parseColor("#0091FF"))
                if(isLeft) helper.setBackgroundColor(com.cuechat.voice.group.R.id.tv, resources.getColor(R.color.job_left_bg_select))
            } else if(isLeft) {
                helper.setTextColor(com.cuechat.voice.group.R.id.tv, Color.parseColor("#999999"))
                helper.setBackgroundColor(com.cuechat.voice.group.R.id.tv, resources.getColor(R.color.job_left_bg))

            }else{
                helper.setTextColor(com.cuechat.voice.group.R.id.tv, Color.parseColor("#666666"))
            }
            // The label is set after the styling branches, so every row shows its bean's name
            // whatever its state.
            helper.setText(com.cuechat.voice.group.R.id.tv,item.name)
        }
    }

    /**
     * The catalogs and the lookup sit in the companion, so they are shared by every instance and
     * reachable without an activity.
     */
    companion object {
        /**
         * Returns an empty CharSequence for every argument, null included; career is not read.
         */
        fun getJobNameById(career: String?): CharSequence {
            return ""
        }

        /**
         * Chinese catalog, picked when LanguageManager.isChinese() is true; being a var, it can be
         * reassigned from outside before the picker opens.
         */
        var datas =
            "{\"datas\":[{\"id\":\"0100\",\"isSelected\":false,\"name\":\"信息技术\",\"right\":[{\"id\":\"0101\",\"isSelected\":false,\"name\":\"互联网\"},{\"id\":\"0102\",\"isSelected\":false,\"name\":\"通讯\"},{\"id\":\"0103\",\"isSelected\":false,\"name\":\"电子游戏\"},{\"id\":\"0104\",\"isSelected\":false,\"name\":\"人工智能\"},{\"id\":\"0105\",\"isSelected\":false,\"name\":\"硬件开发\"},{\"id\":\"0106\",\"isSelected\":false,\"name\":\"网络游戏\"}]},{\"id\":\"0200\",\"isSelected\":false,\"name\":\"金融保险\",\"right\":[{\"id\":\"0201\",\"isSelected\":false,\"name\":\"税务审计\"},{\"id\":\"0202\",\"isSelected\":false,\"name\":\"银行\"},{\"id\":\"0203\",\"isSelected\":false,\"name\":\"互联网金融\"},{\"id\":\"0204\",\"isSelected\":false,\"name\":\"投资\"},{\"id\":\"0205\",\"isSelected\":false,\"name\":\"律师\"},{\"id\":\"0206\",\"isSelected\":false,\"name\":\"理财顾问\"},{\"id\":\"0207\",\"isSelected\":false,\"name\":\"保险业务\"}]},{\"id\":\"0300\",\"isSelected\":false,\"name\":\"商业服务\",\"right\":[{\"id\":\"0301\",\"isSelected\":false,\"name\":\"餐饮\"},{\"id\":\"0302\",\"isSelected\":false,\"name\":\"零售业\"},{\"id\":\"0303\",\"isSelected\":false,\"name\":\"酒店\"},{\"id\":\"0304\",\"isSelected\":false,\"name\":\"美容保健\"},{\"id\":\"0305\",\"isSelected\":false,\"name\":\"安保、家政、维修\"},{\"id\":\"0306\",\"isSelected\":false,\"name\":\"运动健身\"},{\"id\":\"0307\",\"isSelected\":false,\"name\":\"咨询\"},{\"id\":\"0308\",\"isSelected\":false,\"name\":\"房地产\"},{\"id\":\"0309\",\"isSelected\":false,\"name\":\"装修业\"},{\"id\":\"0310\",\"isSelected\":false,\"name\":\"侦探\"}]},{\"id\":\"0400\",\"isSelected\":false,\"name\":\"工程制造\",\"right\":[{\"id\":\"0401\",\"isSelected\":false,\"name\":\"建筑\"},{\"id\":\"0402\",\"isSelected\":false,\"name\":\"土木工程\"},{\"id\":\"0403\",\"isSelected\":false,\"name\":\"机械制造\"},{\"id\":\"0404\",\"isSelected\":false,\"name\":\"电子\"},{\"id\":\"0405\",\"isSelected\":false,\"name\":\"生物医药\"},{\"id\":\"0406\",\"isSelected\":false,\"name\":\"食品\"},{\"id\":\"0407\",\"isSelected\":false,\"name\":\"能源\"}]},{\"id\":\"0500\",\"isSelected\":false,\"name\":\"交通运输\",\"right\":[{\"id\":\"0501\",\"isSelected\":false,\"name\":\"航空\"},{\"id\":\"0502\",\"isSelected\":false,\"name\":\"铁路\"},{\"id\":\"0503\",\"isSelected\":false,\"name\":\"航运/船舶\"},{\"id\":\"0504\",\"isSelected\":false,\"name\":\"公共交通\"},{\"id\":\"0505\",\"isSelected\":false,\"name\":\"物流运输\"}]},{\"id\":\"0600\",\"isSelected\":false,\"name\":\"文化传媒\",\"right\":[{\"id\":\"0601\",\"isSelected\":false,\"name\":\"影视传媒\"},{\"id\":\"0602\",\"isSelected\":false,\"name\":\"作家\"},{\"id\":\"0603\",\"isSelected\":false,\"name\":\"公关\"},{\"id\":\"0604\",\"isSelected\":false,\"name\":\"艺术\"},{\"id\":\"0605\",\"isSelected\":false,\"name\":\"文化传播\"},{\"id\":\"0606\",\"isSelected\":false,\"name\":\"摄影\"},{\"id\":\"0607\",\"isSelected\":false,\"name\":\"设计\"},{\"id\":\"0608\",\"isSelected\":false,\"name\":\"创意\"}]},{\"id\":\"0700\",\"isSelected\":false,\"name\":\"娱乐事业\",\"right\":[{\"id\":\"0701\",\"isSelected\":false,\"name\":\"影视表演\"},{\"id\":\"0702\",\"isSelected\":false,\"name\":\"模特\"},{\"id\":\"0703\",\"isSelected\":false,\"name\":\"音乐\"},{\"id\":\"0704\",\"isSelected\":false,\"name\":\"运动体育\"}]},{\"id\":\"0800\",\"isSelected\":false,\"name\":\"公共事业\",\"right\":[{\"id\":\"0801\",\"isSelected\":false,\"name\":\"公务员\"},{\"id\":\"0802\",\"isSelected\":false,\"name\":\"行政\"},{\"id\":\"0803\",\"isSelected\":false,\"name\":\"医疗\"},{\"id\":\"0804\",\"isSelected\":false,\"name\":\"教育\"},{\"id\":\"0805\",\"isSelected\":false,\"name\":\"科研\"},{\"id\":\"0806\",\"isSelected\":false,\"name\":\"公益单位\"},{\"id\":\"0807\",\"isSelected\":false,\"name\":\"法律\"}]},{\"id\":\"0900\",\"isSelected\":false,\"name\":\"学生\",\"right\":[{\"id\":\"0901\",\"isSelected\":false,\"name\":\"中学生\"},{\"id\":\"0902\",\"isSelected\":false,\"name\":\"高中生\"},{\"id\":\"0903\",\"isSelected\":false,\"name\":\"大专生\"},{\"id\":\"0904\",\"isSelected\":false,\"name\":\"本科生\"},{\"id\":\"0905\",\"isSelected\":false,\"name\":\"研究生\"},{\"id\":\"0906\",\"isSelected\":false,\"name\":\"硕士\"},{\"id\":\"0907\",\"isSelected\":false,\"name\":\"博士\"},{\"id\":\"0908\",\"isSelected\":false,\"name\":\"博士后\"}]},{\"id\":\"9900\",\"isSelected\":false,\"name\":\"其他职业\",\"right\":[{\"id\":\"9901\",\"isSelected\":false,\"name\":\"其他职业\"}]}]}"

        /**
         * Same ids and nesting as datas, category by category, with the names written in different
         * characters.
         */
        var datas_f="{\"datas\":[{\"id\":\"0100\",\"isSelected\":false,\"name\":\"信息技術\",\"right\":[{\"id\":\"0101\",\"isSelected\":false,\"name\":\"互聯網\"},{\"id\":\"0102\",\"isSelected\":false,\"name\":\"通訊\"},{\"id\":\"0103\",\"isSelected\":false,\"name\":\"電子遊戲\"},{\"id\":\"0104\",\"isSelected\":false,\"name\":\"人工智能\"},{\"id\":\"0105\",\"isSelected\":false,\"name\":\"硬件開發\"},{\"id\":\"0106\",\"isSelected\":false,\"name\":\"網絡遊戲\"}]},{\"id\":\"0200\",\"isSelected\":false,\"name\":\"金融保險\",\"right\":[{\"id\":\"0201\",\"isSelected\":false,\"name\":\"稅務審計\"},{\"id\":\"0202\",\"isSelected\":false,\"name\":\"銀行\"},{\"id\":\"0203\",\"isSelected\":false,\"name\":\"互聯網金融\"},{\"id\":\"0204\",\"isSelected\":false,\"name\":\"投資\"},{\"id\":\"0205\",\"isSelected\":false,\"name\":\"律師\"},{\"id\":\"0206\",\"isSelected\":false,\"name\":\"理財顧問\"},{\"id\":\"0207\",\"isSelected\":false,\"name\":\"保險業務\"}]},{\"id\":\"0300\",\"isSelected\":false,\"name\":\"商業服務\",\"right\":[{\"id\":\"0301\",\"isSelected\":false,\"name\":\"餐飲\"},{\"id\":\"0302\",\"isSelected\":false,\"name\":\"零售業\"},{\"id\":\"0303\",\"isSelected\":false,\"name\":\"酒店\"},{\"id\":\"0304\",\"isSelected\":false,\"name\":\"美容保健\"},{\"id\":\"0305\",\"isSelected\":false,\"name\":\"安保、家政、維修\"},{\"id\":\"0306\",\"isSelected\":false,\"name\":\"運動健身\"},{\"id\":\"0307\",\"isSelected\":false,\"name\":\"咨詢\"},{\"id\":\"0308\",\"isSelected\":false,\"name\":\"房地產\"},{\"id\":\"0309\",\"isSelected\":false,\"name\":\"裝修業\"},{\"id\":\"0310\",\"isSelected\":false,\"name\":\"偵探\"}]},{\"id\":\"0400\",\"isSelected\":false,\"name\":\"工程制造\",\"right\":[{\"id\":\"0401\",\"isSelected\":false,\"name\":\"建築\"},{\"id\":\"0402\",\"isSelected\":false,\"name\":\"土木工程\"},{\"id\":\"0403\",\"isSelected\":false,\"name\":\"機械制造\"},{\"id\":\"0404\",\"isSelected\":false,\"name\":\"電子\"},{\"id\":\"0405\",\"isSelected\":false,\"name\":\"生物醫藥\"},{\"id\":\"0406\",\"isSelected\":false,\"name\":\"食品\"},{\"id\":\"0407\",\"isSelected\":false,\"name\":\"能源\"}]},{\"id\":\"0500\",\"isSelected\":false,\"name\":\"交通運輸\",\"right\":[{\"id\":\"0501\",\"isSelected\":false,\"name\":\"航空\"},{\"id\":\"0502\",\"isSelected\":false,\"name\":\"鐵路\"},{\"id\":\"0503\",\"isSelected\":false,\"name\":\"航運/船舶\"},{\"id\":\"0504\",\"isSelected\":false,\"name\":\"公共交通\"},{\"id\":\"0505\",\"isSelected\":false,\"name\":\"物流運輸\"}]},{\"id\":\"0600\",\"isSelected\":false,\"name\":\"文化傳媒\",\"right\":[{\"id\":\"0601\",\"isSelected\":false,\"name\":\"影視傳媒\"},{\"id\":\"0602\",\"isSelected\":false,\"name\":\"作家\"},{\"id\":\"0603\",\"isSelected\":false,\"name\":\"公關\"},{\"id\":\"0604\",\"isSelected\":false,\"name\":\"藝術\"},{\"id\":\"0605\",\"isSelected\":false,\"name\":\"文化傳播\"},{\"id\":\"0606\",\"isSelected\":false,\"name\":\"攝影\"},{\"id\":\"0607\",\"isSelected\":false,\"name\":\"設計\"},{\"id\":\"0608\",\"isSelected\":false,\"name\":\"創意\"}]},{\"id\":\"0700\",\"isSelected\":false,\"name\":\"娛樂事業\",\"right\":[{\"id\":\"0701\",\"isSelected\":false,\"name\":\"影視表演\"},{\"id\":\"0702\",\"isSelected\":false,\"name\":\"模特\"},{\"id\":\"0703\",\"isSelected\":false,\"name\":\"音樂\"},{\"id\":\"0704\",\"isSelected\":false,\"name\":\"運動體育\"}]},{\"id\":\"0800\",\"isSelected\":false,\"name\":\"公共事業\",\"right\":[{\"id\":\"0801\",\"isSelected\":false,\"name\":\"公務員\"},{\"id\":\"0802\",\"isSelected\":false,\"name\":\"行政\"},{\"id\":\"0803\",\"isSelected\":false,\"name\":\"醫療\"},{\"id\":\"0804\",\"isSelected\":false,\"name\":\"教育\"},{\"id\":\"0805\",\"isSelected\":false,\"name\":\"科研\"},{\"id\":\"0806\",\"isSelected\":false,\"name\":\"公益單位\"},{\"id\":\"0807\",\"isSelected\":false,\"name\":\"法律\"}]},{\"id\":\"0900\",\"isSelected\":false,\"name\":\"學生\",\"right\":[{\"id\":\"0901\",\"isSelected\":false,\"name\":\"中學生\"},{\"id\":\"0902\",\"isSelected\":false,\"name\":\"高中生\"},{\"id\":\"0903\",\"isSelected\":false,\"name\":\"大專生\"},{\"id\":\"0904\",\"isSelected\":false,\"name\":\"本科生\"},{\"id\":\"0905\",\"isSelected\":false,\"name\":\"研究生\"},{\"id\":\"0906\",\"isSelected\":false,\"name\":\"碩士\"},{\"id\":\"0907\",\"isSelected\":false,\"name\":\"博士\"},{\"id\":\"0908\",\"isSelected\":false,\"name\":\"博士後\"}]},{\"id\":\"9900\",\"isSelected\":false,\"name\":\"其他職業\",\"right\":[{\"id\":\"9901\",\"isSelected\":false,\"name\":\"其他職業\"}]}]}"

        /**
         * English catalog, used for every language that is not Chinese. Its ids match datas one
         * for one, "0100" to "9901", so an id returned by the picker means the same job whichever
         * catalog was shown.
         */
        var datas_e= "{\"datas\": [{\"id\": \"0100\",\"isSelected\": false,\"name\": \"InformationTechnology\",\"right\": [{\"id\": \"0101\",\"isSelected\": false,\"name\": \"Internet\"}, {\"id\": \"0102\",\"isSelected\": false,\"name\": \"Communications\"}, {\"id\": \"0103\",\"isSelected\": false,\"name\": \"Gaming\"}, {\"id\": \"0104\",\"isSelected\": false,\"name\": \"Artificial Intelligence\"}, {\"id\": \"0105\",\"isSelected\": false,\"name\": \"Computer Hardware/Hardware development\"}, {\"id\": \"0106\",\"isSelected\": false,\"name\": \"Online game\"}]}, {\"id\": \"0200\",\"isSelected\": false,\"name\": \"FinancialInsurance\",\"right\": [{\"id\": \"0201\",\"isSelected\": false,\"name\": \"Audit & Taxation\"}, {\"id\": \"0202\",\"isSelected\": false,\"name\": \"Banking\"}, {\"id\": \"0203\",\"isSelected\": false,\"name\": \"Internet Finance\"}, {\"id\": \"0204\",\"isSelected\": false,\"name\": \"Finance & Investment\"}, {\"id\": \"0205\",\"isSelected\": false,\"name\": \"Attorneys / Law firms\"}, {\"id\": \"0206\",\"isSelected\": false,\"name\": \"Financial Advisor\"}, {\"id\": \"0207\",\"isSelected\": false,\"name\": \"Insurance\"}]}, {\"id\": \"0300\",\"isSelected\": false,\"name\": \"BusinessServices\",\"right\": [{\"id\": \"0301\",\"isSelected\": false,\"name\": \"Food & Beverage\"}, {\"id\": \"0302\",\"isSelected\": false,\"name\": \"Retail Sales\"}, {\"id\": \"0303\",\"isSelected\": false,\"name\": \"Hotels, Motels & Tourism\"}, {\"id\": \"0304\",\"isSelected\": false,\"name\": \"Healthcare & Personal Care / Beauty\"}, {\"id\": \"0305\",\"isSelected\": false,\"name\": \"Security, Housekeeping & Maintenance\"}, {\"id\": \"0306\",\"isSelected\": false,\"name\": \"Fitness Service\"}, {\"id\": \"0307\",\"isSelected\": false,\"name\": \"Consulting\"}, {\"id\": \"0308\",\"isSelected\": false,\"name\": \"Real Estate\"}, {\"id\": \"0309\",\"isSelected\": false,\"name\": \"Home Decor\"}, {\"id\": \"0310\",\"isSelected\": false,\"name\": \"Private Detective / Private Investigator\"}]}, {\"id\": \"0400\",\"isSelected\": false,\"name\": \"Engineering&Manufacturing\",\"right\": [{\"id\": \"0401\",\"isSelected\": false,\"name\": \"Construction\"}, {\"id\": \"0402\",\"isSelected\": false,\"name\": \"Civil engineering\"}, {\"id\": \"0403\",\"isSelected\": false,\"name\": \"Machinery / Mechanical Manufacturing\"}, {\"id\": \"0404\",\"isSelected\": false,\"name\": \"Electronic & Electrical\"}, {\"id\": \"0405\",\"isSelected\": false,\"name\": \"Biomedical\"}, {\"id\": \"0406\",\"isSelected\": false,\"name\": \"Food Processing\"}, {\"id\": \"0407\",\"isSelected\": false,\"name\": \"Energy\"}]}, {\"id\": \"0500\",\"isSelected\": false,\"name\": \"Transportation\",\"right\": [{\"id\": \"0501\",\"isSelected\": false,\"name\": \"Airlines\"}, {\"id\": \"0502\",\"isSelected\": false,\"name\": \"Railroads\"}, {\"id\": \"0503\",\"isSelected\": false,\"name\": \"Cruise ships & lines / Logistics\"}, {\"id\": \"0504\",\"isSelected\": false,\"name\": \"Public Transportation\"}, {\"id\": \"0505\",\"isSelected\": false,\"name\": \"Logistics\"}]}, {\"id\": \"0600\",\"isSelected\": false,\"name\": \"CulturalMedia\",\"right\": [{\"id\": \"0601\",\"isSelected\": false,\"name\": \"Media Planning\"}, {\"id\": \"0602\",\"isSelected\": false,\"name\": \"Publishing - Author\"}, {\"id\": \"0603\",\"isSelected\": false,\"name\": \"Public Relations\"}, {\"id\": \"0604\",\"isSelected\": false,\"name\": \"Arts\"}, {\"id\": \"0605\",\"isSelected\": false,\"name\": \"Cross-cultural Communication/Intercultural Communication\"}, {\"id\": \"0606\",\"isSelected\": false,\"name\": \"Photography\"}, {\"id\": \"0607\",\"isSelected\": false,\"name\": \"Designs\"}, {\"id\": \"0608\",\"isSelected\": false,\"name\": \"Creative\"}]}, {\"id\": \"0700\",\"isSelected\": false,\"name\": \"Entertainment\",\"right\": [{\"id\": \"0701\",\"isSelected\": false,\"name\": \"Entertainment / Performing Arts\"}, {\"id\": \"0702\",\"isSelected\": false,\"name\": \"Models\"}, {\"id\": \"0703\",\"isSelected\": false,\"name\": \"Music Production\"}, {\"id\": \"0704\",\"isSelected\": false,\"name\": \"Sports\"}]}, {\"id\": \"0800\",\"isSelected\": false,\"name\": \"PublicService\",\"right\": [{\"id\": \"0801\",\"isSelected\": false,\"name\": \"Civil Servant\"}, {\"id\": \"0802\",\"isSelected\": false,\"name\": \"Administrative\"}, {\"id\": \"0803\",\"isSelected\": false,\"name\": \"Healthcare – Doctor/Diagnosis\"}, {\"id\": \"0804\",\"isSelected\": false,\"name\": \"Education\"}, {\"id\": \"0805\",\"isSelected\": false,\"name\": \"Research\"}, {\"id\": \"0806\",\"isSelected\": false,\"name\": \"Non-profits, Foundations & Philanthropists\"}, {\"id\": \"0807\",\"isSelected\": false,\"name\": \"Law/Legal Services\"}]}, {\"id\": \"0900\",\"isSelected\": false,\"name\": \"Student\",\"right\": [{\"id\": \"0901\",\"isSelected\": false,\"name\": \"Secondary Student\"}, {\"id\": \"0902\",\"isSelected\": false,\"name\": \"Higher Secondary Student\"}, {\"id\": \"0903\",\"isSelected\": false,\"name\": \"Pre-college Student\"}, {\"id\": \"0904\",\"isSelected\": false,\"name\": \"Undergraduate Student\"}, {\"id\": \"0905\",\"isSelected\": false,\"name\": \"Postgraduate Student\"}, {\"id\": \"0906\",\"isSelected\": false,\"name\": \"Master Degree\"}, {\"id\": \"0907\",\"isSelected\": false,\"name\": \"PhD / Doctor\"}, {\"id\": \"0908\",\"isSelected\": false,\"name\": \"Post Doctorate\"}]}, {\"id\": \"9900\",\"isSelected\": false,\"name\": \"Others\",\"right\": [{\"id\": \"9901\",\"isSelected\": false,\"name\": \"Others\"}]}]}"
    }
}
