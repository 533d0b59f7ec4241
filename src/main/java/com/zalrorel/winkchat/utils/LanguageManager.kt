/*
 * Keeps the app's current language code, applies it as a Locale to contexts, and lays
 * server-delivered translations over the bundled string resources. The `code` getter resolves
 * lazily from saved preferences or the app locale, and setLanguage saves a code and pushes its
 * locale into a context's configuration. checkLanguage asks the server for the language list and
 * versions, and downloads a pack only when the cached version differs. handlerLanguageContentBean
 * then normalizes placeholders, caches the pack with its version, and replaces thisLanguageKVMap.
 * LanguageResources wraps a Resources so that single-string lookups try thisLanguageKVMap by entry
 * name before the bundled value. initLanguage refills the map from cache at startup, before any
 * network check.
 */
package com.zalrorel.winkchat.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetFileDescriptor
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.graphics.Movie
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.webkit.WebView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.model.beans.LanguageContentBean
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.model.http.getOrNull
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.toJson
import com.zalrorel.winkchat.utils.extend.upload

import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.regex.Pattern

import kotlin.reflect.javaType
import kotlin.reflect.typeOf

import org.xmlpull.v1.XmlPullParserException

object LanguageManager {
    /**
     * Filled by checkLanguage from the server list and cleared at the start of each check. While
     * it is empty, isEnglish returns true for every code.
     */
    val allLanguageCode = arrayListOf<String>()
    /**
     * Translation overrides keyed by resource entry name. Every read and write locks on the map
     * itself, because handlerLanguageContentBean replaces it inside withIO while LanguageResources
     * reads it on callers' threads.
     */
    val thisLanguageKVMap = hashMapOf<String, String>()

    /**
     * Renames the JVM getter so it does not clash with the explicit getCode() function declared
     * below.
     */
    @get:JvmName("getCodeValue")
    var code: String = ""
        get() {
            // Resolved only while the field is empty. A saved value is returned as stored;
            // setLanguage stores it before lowercasing. Otherwise the app locale's language is
            // mapped, e.g. "zh" becomes "zh-hans" and "in" becomes "id", and any other language
            // passes through.
            if (field.isEmpty()) {
                field = SPUtil.readString("language", "code").let {
                    if (it == null || it.isEmpty()) {
                        getAppLocale().language.lowercase(Locale.ENGLISH).let { code ->
                            when (code) {
                                "zh" -> "zh-hans"
                                "in" -> "id"
                                else -> code
                            }
                        }
                    } else
                        it
                }
            }
            return field
        }

    @JvmStatic
    fun isEnglish(): Boolean {
        if (code.startsWith("en"))
            return true
        // An en* code, or any code absent from the server list, counts as English. An unsupported
        // code such as "fr" therefore returns true once the list is loaded.
        return !allLanguageCode.contains(code)
    }

    @JvmStatic
    fun isIndonesia(): Boolean {
        return code.startsWith("id")
    }

    @JvmStatic
    fun isChinese(): Boolean {
        return code.startsWith("zh")
    }

    @JvmStatic
    fun isAr(): Boolean {
        return code.startsWith("ar")
    }

    @JvmStatic
    fun getAppLocale(): Locale {
        // API 24 added multi-locale configurations, so index 0 is the primary locale. This reads
        // the app's resources, which setLanguage overrides, so it reflects the app's choice rather
        // than the device's.
        return if (Build.VERSION.SDK_INT >= 24) {
            SampleApplicationLike.getApp().resources.configuration.locales[0]
        } else {
            SampleApplicationLike.getApp().resources.configuration.locale

        }
    }

    @JvmStatic
    fun getSystemLocale(): Locale {
        return if (Build.VERSION.SDK_INT >= 24) {
            // Resources.getSystem() is not touched by setLanguage, so this gives the device
            // locale.
            Resources.getSystem().configuration.locales[0]
        } else {
            Resources.getSystem().configuration.locale
        }
    }

    /**
     * 设置 context 的语言；code 不为空时同时保存为当前语言
     */
    @JvmStatic
    @JvmOverloads
    fun setLanguage(context: Context, locale: Locale, code: String = "") {
        // An empty code only applies the locale, leaving the saved language alone.
        // initWebViewActivity and attachBaseContext rely on this to re-apply the locale without
        // saving.
        if (code.isNotEmpty()) {
            LanguageManager.code = code.lowercase(Locale.ENGLISH)
            SPUtil.write("language", "code", code)
        }

        // The language is cut to two letters, so "zh-hans" yields the locale language "zh"; the
        // country part of the passed locale is kept.
        val newLocale = Locale(
            locale.language.take(2),
            locale.country
        )
        val configuration = context.resources.configuration
        /**
         * setLocale:Updates the configuration's locale. Will either set all locales or just the primary one
         * depending on the application's target SDK version.
         */
        configuration.locale = newLocale
        configuration.setLocale(newLocale)
        // Mutates the given context's resources in place, which affects what later lookups through
        // that context return.
        context.resources.updateConfiguration(
            configuration,
            context.resources.displayMetrics
        )
        context.createConfigurationContext(configuration)

        // Sets the layout direction from the locale, so RTL locales flip view layout; isLTR and
        // orientationIsOk read this value back.
        context.resources.configuration.setLayoutDirection(newLocale)
    }

    @JvmOverloads
    fun initCode(mCode: String = getAppLocale().language): Locale {
        // Maps any input to one of four codes. For example, "zh-hant" gives "zh", "in" or "id"
        // gives "id", and "fr" gives "en". Because setLanguage saves the result, a previous
        // "zh-hans" is overwritten by "zh".
        val code = when {
            mCode.startsWith("zh") -> {
                "zh"
            }
            mCode.startsWith("ar") -> {
                "ar"
            }
            mCode.let { it.startsWith("id") || it.startsWith("in") } -> {
                "id"
            }
            else -> {
                "en"
            }
        }
        val locale = Locale(code)
        LanguageManager.setLanguage(SampleApplicationLike.getApp(), locale, code)
        return locale
    }

    @JvmStatic
    fun initWebViewActivity(activity: Activity) {
        // Re-normalizes and saves the current code before the WebView is created.
        val locale = initCode(code)
        try {
            // Constructing a WebView can reset the process resources' locale on some Android
            // versions. The locale is therefore applied again to both the activity and the
            // application afterwards. A failed creation is only printed.
            WebView(activity).destroy()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        LanguageManager.setLanguage(activity, locale)
        LanguageManager.setLanguage(SampleApplicationLike.getApp(), locale)
    }

    @JvmStatic
    fun attachBaseContext(context: Context?): ContextWrapper {
        // A null context skips locale setup but is still wrapped. The full code is passed, e.g.
        // "zh-hans", and setLanguage trims it to two letters. A failure is printed and leaves the
        // context's existing locale in place.
        context?.let {
            try {
                LanguageManager.setLanguage(
                    context,
                    Locale(code)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ContextWrapper(context)
    }

    @JvmStatic
    /**
     * code in the call form getCode().
     */
    fun getCode(): String = code

    @JvmStatic
    fun getAppCode(): String {
        return code
    }

    @OptIn(ExperimentalStdlibApi::class)
    fun initLanguage() {
        // On first run nothing is saved yet, so initCode derives a code from the app locale and
        // saves it. The cached pack is keyed per code, e.g. "languageWithServiceContentzh"; with
        // no cached pack the map is left as it was, not cleared.
        if (SPUtil.readString("language", "code").isNullOrEmpty())
            initCode()
        CacheManager.get("languageWithServiceContent" + code).let {
            if (!TextUtils.isEmpty(it)) {
                Gson().fromJson<Map<String, String>>(it, typeOf<Map<String, String>>().javaType)
            } else
                null
        }?.let {
            synchronized(thisLanguageKVMap) {
                thisLanguageKVMap.clear()
                thisLanguageKVMap.putAll(it)
            }
        }
    }

    fun isLTR(context: Context): Boolean {
        return context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_LTR
    }

    fun orientationIsOk(context: Context): Boolean {
        val isLtr = isLTR(context)
        // Only the exact codes listed count as right-to-left. For example, code "ar" under an LTR
        // layout gives false, and any other code under RTL gives false too.
        return when (code) {
            "ar", "iw", "fa", "ur" -> {
                !isLtr
            }
            else -> {
                isLtr
            }
        }
    }

    /**
     * Always 0; it is sent as the second argument of langList.
     */
    val with_pre: Int
        get() = 0

    /**
     * 用于检测语系包
     */
    @SuppressLint("CheckResult")
    suspend fun checkLanguage(context: Context) {
        // Cleared before the request. If no bean comes back, the list stays empty and needUpdate
        // stays true.
        allLanguageCode.clear()
        val bean = getIPost().langList(code, with_pre).getOrNull(null, false)
        val newCode = bean?.code
        // A non-empty server code replaces and saves the local code; otherwise the current code
        // stays.
        if (newCode.isNullOrEmpty()) {

        } else {
            LanguageManager.setLanguage(context, Locale(newCode), newCode)
        }
        val packCode = if (newCode.isNullOrEmpty()) code else newCode
        // The cached version is stored per code. A missing or non-numeric value gives -1, which
        // does not match any server version other than -1.
        val version = CacheManager.get("languageWithServiceVersion" + packCode)
            ?.toIntOrNull() ?: -1
        // Cleared only when the list contains packCode with exactly the cached version. For
        // example, cached 3 against server 3 skips the download, while server 4, or packCode not
        // being listed, triggers it.
        var needUpdate = true
        allLanguageCode.addAllNotNull(
            bean?.list?.map {
                if (it.code == packCode) {
                    if (it.version == version) {
                        needUpdate = false
                    }
                }
                // Entries with a null code become "" and are dropped by the filter below.
                it.code ?: ""
            }?.filter { it.isNotEmpty() }
        )
        if (!needUpdate)
            return
        // A failed packet request returns here, leaving the map and cache unchanged.
        val langPacket =
            getIPost().langPacket(packCode).getOrNull() ?: return
        LanguageManager.handlerLanguageContentBean(
            context,
            langPacket
        )
    }

    @OptIn(ExperimentalStdlibApi::class)
    suspend fun handlerLanguageContentBean(
        context: Context,
        bean: LanguageContentBean
    ) {
        // This local `code` shadows the property. When bean.code is null, the current code is used
        // and "" is passed to setLanguage, so the saved language is left unchanged.
        val code = bean.code ?: code
        val locale = Locale(code)
        LanguageManager.setLanguage(context, locale, bean.code ?: "")

        withIO {
            var langMap: MutableMap<String, String>? = null
            var content = bean.content

            // Branches on the layout direction that setLanguage just applied to this context. The
            // LTR path rewrites the raw JSON text as a whole and leaves langMap null, so the map
            // is decoded from content further down. For example, "Hi %@" becomes "Hi %s" and
            // "%1$d" becomes "%1$s".
            if (isLTR(context)) {
                langMap = null
                // 将 %@、%d 占位符统一为 %s
                content = content
                    ?.replace("%@", "%s")
                    ?.replace("%d", "%s")
                    ?.replace("$@", "\$s")
                    ?.replace("\$d", "\$s")

                CacheManager.put(
                    "languageWithServiceContent" + code,
                    content ?: ""
                )
            } else {
                // The RTL path decodes the pack into a map and rewrites only values that contain
                // '%', collecting the rewrites in `map`.
                val map = hashMapOf<String, String>()
                langMap = content.let {
                    if (TextUtils.isEmpty(it)) {
                        null
                    } else {
                        Gson().fromJson<MutableMap<String, String>>(it, typeOf<Map<String, String>>().javaType)
                    }
                }
                langMap?.forEach { (k, v) ->
                    if (v.contains('%')) {
                        // 统一占位符为 %s / $s，并把反向写出的 "s$1%" 还原为 "%1$s"
                        var enStr = v
                                .replace("@%", "%s")
                                .replace("d%", "%s")
                                .replace("%d", "%s")
                                .replace("%@", "%s")
                                .replace("$@", "\$s")
                                .replace("\$d", "\$s")
                        // Copies the text between regex matches unchanged. Each match is a
                        // placeholder written backwards with a single digit, which is normalized
                        // and reversed. For example, "d$1%" becomes "s$1%" and then "%1$s", while
                        // "@%" was already turned into "%s" by the replaces above.
                        var lastEndIndex = 0
                        val stringBuilder = StringBuilder()
                        val pattern = Pattern.compile("[@ds]\\$\\d%")
                        val matcher = pattern.matcher(enStr)
                        while (matcher.find()) {
                            if (lastEndIndex < matcher.start()) {

                                stringBuilder.append(
                                    enStr.substring(
                                        lastEndIndex until matcher.start()
                                    )
                                )
                            }

                            stringBuilder.append(matcher.group().replace("@", "s").replace("d", "s").reversed())
                            lastEndIndex = matcher.end()
                        }
                        stringBuilder.append(enStr.substring(lastEndIndex))

                        enStr = stringBuilder.toString()

                        map[k] = enStr
                    }
                }
                // `map` holds only the rewritten entries, so putAll overwrites just those keys and
                // leaves the others as parsed. A null toJson result is cached as "".
                langMap?.putAll(map)

                CacheManager.put(
                    "languageWithServiceContent" + code, langMap.toJson() ?: ""
                )
            }


            // The version is stored under the same key suffix that checkLanguage reads on its next
            // run to decide whether to download again.
            CacheManager.put(
                "languageWithServiceVersion" + code, bean.version
            )
            // The RTL path reuses langMap; the LTR path decodes the normalized content. Empty
            // content yields null, which leaves the map cleared rather than keeping the old
            // entries.
            val newMap = (langMap
                    ?: if (TextUtils.isEmpty(content)) {
                        null
                    } else {
                        Gson().fromJson<Map<String, String>>(content, typeOf<Map<String, String>>().javaType)
                    })
            // Clear and refill happen under one lock, so readers never see a half-filled map.
            synchronized(thisLanguageKVMap) {
                thisLanguageKVMap.clear()
                newMap?.let { thisLanguageKVMap.putAll(it) }
            }
        }
    }

    /**
     * Built from the wrapped instance's assets, metrics and configuration, and every override
     * forwards to that instance. Only getText and getString consult thisLanguageKVMap; all other
     * lookups pass straight through.
     */
    class LanguageResources(
        val resources: Resources
    ) : Resources(
        resources.assets,
        resources.displayMetrics,
        resources.configuration
    ) {
        /**
         * The override key must equal the resource entry name, e.g. "app_name" for
         * R.string.app_name. A failed name lookup is uploaded and falls through. If the bundled
         * lookup also fails, "null <id>" is returned instead of throwing.
         */
        override fun getText(id: Int): CharSequence {
            try {
                resources.getResourceEntryName(id)?.let { name ->
                    synchronized(thisLanguageKVMap) { thisLanguageKVMap[name] }?.let { return it }
                }
            } catch (e: Exception) {
                upload(e)
            }
            return try {
                resources.getText(id)
            } catch (e: Throwable) {
                "null $id"
            }
        }


        /**
         * Same lookup order as getText(id), but it falls back to def when the bundled lookup
         * fails.
         */
        override fun getText(id: Int, def: CharSequence?): CharSequence? {
            try {
                resources.getResourceEntryName(id)?.let { name ->
                    synchronized(thisLanguageKVMap) { thisLanguageKVMap[name] }?.let { return it }
                }
            } catch (e: Throwable) {
                upload(e)
            }
            return try {
                resources.getText(id, def)
            } catch (e: Throwable) {
                def
            }
        }

        override fun getString(id: Int): String {
            try {
                resources.getResourceEntryName(id)?.let { name ->
                    synchronized(thisLanguageKVMap) { thisLanguageKVMap[name] }?.let { return it }
                }
            } catch (e: Throwable) {
                upload(e)
            }
            return try {
                resources.getString(id)
            } catch (e: Throwable) {
                "null $id"
            }
        }

        /**
         * The override is formatted with the default locale. A format error, such as a placeholder
         * that does not match its argument, is uploaded, and the bundled string is formatted
         * instead. If that fails, the unformatted bundled string is tried, and finally a "null"
         * text is returned.
         */
        override fun getString(id: Int, vararg formatArgs: Any?): String {
            try {
                resources.getResourceEntryName(id)?.let { name ->
                    synchronized(thisLanguageKVMap) { thisLanguageKVMap[name] }?.let {
                        return it.format(*formatArgs)
                    }
                }
            } catch (e: Throwable) {
                upload(e)
            }
            return try {
                resources.getString(id, *formatArgs)
            } catch (e: Throwable) {
                upload(e)
                try {
                    resources.getString(id)
                } catch (e: Throwable) {
                    ("null $id $formatArgs")
                }
            }
        }

        /**
         * Arrays and plurals bypass thisLanguageKVMap, so server packs cannot override them.
         */
        override fun getTextArray(id: Int): Array<CharSequence> {
            return resources.getTextArray(id)
        }

        override fun getStringArray(id: Int): Array<String> {
            return resources.getStringArray(id)
        }

        override fun getQuantityText(id: Int, quantity: Int): CharSequence {
            return resources.getQuantityText(id, quantity)
        }

        override fun getQuantityString(id: Int, quantity: Int, vararg formatArgs: Any?): String {
            return resources.getQuantityString(id, quantity, *formatArgs)
        }

        override fun getQuantityString(id: Int, quantity: Int): String {
            return resources.getQuantityString(id, quantity)
        }

        override fun getIntArray(id: Int): IntArray {
            return resources.getIntArray(id)
        }

        override fun obtainTypedArray(id: Int): TypedArray {
            return resources.obtainTypedArray(id)
        }

        override fun getDimension(id: Int): Float {
            return resources.getDimension(id)
        }

        override fun getDimensionPixelOffset(id: Int): Int {
            return resources.getDimensionPixelOffset(id)
        }

        override fun getDimensionPixelSize(id: Int): Int {
            return resources.getDimensionPixelSize(id)
        }

        override fun getFraction(id: Int, base: Int, pbase: Int): Float {
            return resources.getFraction(id, base, pbase)
        }

        override fun getDrawable(id: Int): Drawable? {
            return resources.getDrawable(id)
        }

        override fun getDrawable(id: Int, theme: Theme?): Drawable? {
            return resources.getDrawable(id, theme)
        }

        override fun getDrawableForDensity(id: Int, density: Int): Drawable? {
            return resources.getDrawableForDensity(id, density)
        }

        override fun getDrawableForDensity(id: Int, density: Int, theme: Theme?): Drawable? {
            return resources.getDrawableForDensity(id, density, theme)
        }

        override fun getMovie(id: Int): Movie? {
            return resources.getMovie(id)
        }

        override fun getColor(id: Int): Int {
            return resources.getColor(id)
        }

        override fun getColorStateList(id: Int): ColorStateList {
            return resources.getColorStateList(id)
        }

        override fun getBoolean(id: Int): Boolean {
            return resources.getBoolean(id)
        }

        override fun getInteger(id: Int): Int {
            return resources.getInteger(id)
        }

        /**
         * A layout that fails to load is uploaded and replaced by R.layout.item_package_is_empty,
         * so inflation shows that layout instead of throwing.
         */
        override fun getLayout(id: Int): XmlResourceParser {
            return try {
                resources.getLayout(id)
            } catch (e: Throwable) {
                upload(e)
                resources.getLayout(R.layout.item_package_is_empty)
            }
        }

        override fun getAnimation(id: Int): XmlResourceParser {
            return resources.getAnimation(id)
        }

        override fun getXml(id: Int): XmlResourceParser {
            return resources.getXml(id)
        }

        override fun openRawResource(id: Int): InputStream {
            return resources.openRawResource(id)
        }

        override fun openRawResource(id: Int, value: TypedValue?): InputStream {
            return resources.openRawResource(id, value)
        }

        override fun openRawResourceFd(id: Int): AssetFileDescriptor? {
            return resources.openRawResourceFd(id)
        }

        override fun getValue(id: Int, outValue: TypedValue?, resolveRefs: Boolean) {
            resources.getValue(id, outValue, resolveRefs)
        }

        override fun getValueForDensity(
            id: Int,
            density: Int,
            outValue: TypedValue?,
            resolveRefs: Boolean
        ) {
            resources.getValueForDensity(id, density, outValue, resolveRefs)
        }

        override fun getValue(name: String?, outValue: TypedValue?, resolveRefs: Boolean) {
            resources.getValue(name, outValue, resolveRefs)
        }

        override fun obtainAttributes(set: AttributeSet?, attrs: IntArray?): TypedArray {
            return resources.obtainAttributes(set, attrs)
        }

        override fun updateConfiguration(config: Configuration?, metrics: DisplayMetrics?) {
            // The Resources constructor can call this before the `resources` property is assigned,
            // while it is still null despite its type. The safe call then hands the update to
            // super.
            resources?.updateConfiguration(config, metrics) ?: super.updateConfiguration(
                config,
                metrics
            )
        }

        /**
         * Metrics and configuration come from the wrapped instance, so setLanguage changes applied
         * to it show through this wrapper.
         */
        override fun getDisplayMetrics(): DisplayMetrics {
            return resources.displayMetrics
        }

        override fun getConfiguration(): Configuration {
            return resources.configuration
        }

        override fun getIdentifier(name: String?, defType: String?, defPackage: String?): Int {
            return resources.getIdentifier(name, defType, defPackage)
        }

        override fun getResourceName(resid: Int): String {
            return resources.getResourceName(resid)
        }

        override fun getResourcePackageName(resid: Int): String {
            return resources.getResourcePackageName(resid)
        }

        override fun getResourceTypeName(resid: Int): String {
            return resources.getResourceTypeName(resid)
        }

        override fun getResourceEntryName(resid: Int): String {
            return resources.getResourceEntryName(resid)
        }

        @Throws(IOException::class, XmlPullParserException::class)
        override fun parseBundleExtras(parser: XmlResourceParser?, outBundle: Bundle?) {
            resources.parseBundleExtras(parser, outBundle)
        }

        @Throws(XmlPullParserException::class)
        override fun parseBundleExtra(tagName: String?, attrs: AttributeSet?, outBundle: Bundle?) {
            resources.parseBundleExtra(tagName, attrs, outBundle)
        }

        override fun getColor(id: Int, theme: Theme?): Int {
            return resources.getColor(id, theme)
        }

        override fun getColorStateList(id: Int, theme: Theme?): ColorStateList {
            return resources.getColorStateList(id, theme)
        }

        override fun getFont(id: Int): Typeface {
            return resources.getFont(id)
        }

        override fun getFloat(id: Int): Float {
            return resources.getFloat(id)
        }
    }
}
