/*
 * Serves a fixed, in-memory set of handbook content: four modules, wiki and care categories, HTML
 * articles, and monthly flower and vegetable calendars. It uses the same DTO types the network API
 * returns. Categories are built when the object initializes, and the care list is derived from
 * FragranceCareLibrary.profiles. Articles are assembled once, on first access, into a map keyed by
 * category id, and both articles() and article() read that map. Calendar rows are rebuilt on every
 * call from month tables, and the flower calendar varies its repotting column by region.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.handbook.FragranceCareLibrary
import com.example.androidemptyproject.net.api.FlowerArticleDto
import com.example.androidemptyproject.net.api.FlowerArticleListData
import com.example.androidemptyproject.net.api.FlowerCalendarRowDto
import com.example.androidemptyproject.net.api.FlowerCategoryDto
import com.example.androidemptyproject.net.api.FlowerModuleDto

/**
 * 宝典模块的本地兜底数据：模块、分类、文章以及花事/菜畦日历。
 */
object LocalBaodianFallback {

    /**
     * Ids 9001–9006 serve as category ids, article ids and keys into the article content map. A
     * changed id also needs its content entry changed, or the article falls back to a placeholder.
     */
    private val wikiCategories: List<FlowerCategoryDto> = listOf(
        FlowerCategoryDto(9001, "wiki", "园艺入门", "新手配土黄金比例", "🪴", categoryType = "soil", sortOrder = 1),
        FlowerCategoryDto(9002, "wiki", "园艺入门", "见干见湿浇水法", "💧", categoryType = "water", sortOrder = 2),
        FlowerCategoryDto(9003, "wiki", "园艺入门", "南北阳台光照分级", "☀️", categoryType = "light", sortOrder = 3),
        FlowerCategoryDto(9004, "wiki", "园艺入门", "缓苗与换盆避坑", "🌱", categoryType = "repot", sortOrder = 4),
        FlowerCategoryDto(9005, "wiki", "园艺入门", "薄肥勤施与防烧根", "🧪", categoryType = "fert", sortOrder = 5),
        FlowerCategoryDto(9006, "wiki", "园艺入门", "常见虫害识别与物理防治", "🪲", categoryType = "pest", sortOrder = 6)
    )

    /**
     * Builds one category per profile, in library order, with id 8001 plus the index and sortOrder
     * the index plus one. For example, the third profile gets id 8003 and sortOrder 3. An unlisted
     * profile category gets type "perennial", like "herb", but the 🌿 icon rather than 🌼.
     */
    private val careCategories: List<FlowerCategoryDto> = FragranceCareLibrary.profiles.mapIndexed { index, profile ->
        FlowerCategoryDto(
            id = 8001 + index,
            moduleCode = "care",
            moduleName = "养护要点",
            name = profile.name,
            categoryType = when (profile.category) {
                FragranceCareLibrary.CAT_FRAGRANCE -> "woody"
                FragranceCareLibrary.CAT_FOLIAGE -> "foliage"
                FragranceCareLibrary.CAT_SUCCULENT -> "succulent"
                FragranceCareLibrary.CAT_HERB -> "perennial"
                else -> "perennial"
            },
            icon = when (profile.category) {
                FragranceCareLibrary.CAT_FRAGRANCE -> "🌸"
                FragranceCareLibrary.CAT_FOLIAGE -> "🌿"
                FragranceCareLibrary.CAT_SUCCULENT -> "🪴"
                FragranceCareLibrary.CAT_HERB -> "🌼"
                else -> "🌿"
            },
            sortOrder = index + 1
        )
    }

    /**
     * Built on first read and cached for the object's lifetime. Wiki entries are inserted before
     * care entries. A care id colliding with a wiki id would overwrite it, which happens once
     * there are 1001 or more profiles, since 8001 + 1000 = 9001.
     */
    private val articlesById: Map<Int, FlowerArticleDto> by lazy {
        val map = mutableMapOf<Int, FlowerArticleDto>()
        // Maps each wiki category id to its title and HTML body.
        val content = mapOf(
            9001 to Pair(
                "新手配土黄金比例与透气法则",
                "<p>家庭盆栽 80% 的烂根源自盆土板结积水。建议按植株根系粗细配置基质：</p>" +
                    "<ul><li><b>香花/草花（月季、茉莉、栀子）</b>：泥炭 50% + 腐叶土 20% + 珍珠岩/粗椰糠 30%。</li>" +
                    "<li><b>观叶植物（龟背竹、琴叶榕）</b>：泥炭 40% + 松鳞 30% + 珍珠岩 30%，保证大颗粒透气。</li>" +
                    "<li><b>多肉与块根</b>：颗粒石（麦饭石/火山岩）占 60%~75%，泥炭占 25%~40%。</li></ul>" +
                    "<p>盆底建议垫 2cm 陶粒作滤水层，切忌使用园土直接闷盆。</p>",
            ),
            9002 to Pair(
                "看懂「见干见湿」与不干不浇",
                "<p>浇水没有固定天数，而是随温度、通风与盆径动态变化：</p>" +
                    "<p>1. <b>竹签探土法</b>：将竹签插入盆土 3~5cm，拔出无潮气粘连再浇透。</p>" +
                    "<p>2. <b>掂盆重法</b>：刚浇透与干透时的盆重差距明显，养成提盆手感。</p>" +
                    "<p>3. <b>浇必浇透</b>：沿盆缘缓慢绕圈浇，直至盆底出水 10 秒后倒掉托盘积水。</p>",
            ),
            9003 to Pair(
                "南北阳台与室内散射光分级",
                "<p>植物对光线的需求决定摆放点位：</p>" +
                    "<ul><li><b>全日照（每天直射 5 小时+）</b>：月季、三角梅、茉莉、多数多肉，宜放南阳台或露台。</li>" +
                    "<li><b>半日照/明亮散射</b>：栀子、茶花、龟背竹、白掌，宜放东/西窗台或距南窗 1~2 米处。</li>" +
                    "<li><b>耐阴区域</b>：虎皮兰、绿萝、文竹，可置于客厅明亮散射区，每两周转盆 90°。</li></ul>",
            ),
            9004 to Pair(
                "新买盆栽缓苗与换盆避坑指南",
                "<p>新购植物到家后切忌立即换大盆和施肥：</p>" +
                    "<p>1. 先拆外包装置于阴凉通风散射光处缓苗 5~7 天。</p>" +
                    "<p>2. 换盆口径比原盆大 3~5cm 即可，过大的盆土干湿慢极易闷根。</p>" +
                    "<p>3. 换盆后浇透定根水，前 2 周严禁追施速效水溶肥（可在「水肥契约」选缓苗期生成纯清水计划）。</p>",
            ),
            9005 to Pair(
                "薄肥勤施原则与防烧根守则",
                "<p>施肥讲究「宁稀勿浓」：</p>" +
                    "<p>1. <b>生长期</b>：通用均衡肥按 1:1000~1:1500 稀释，7~14 天一次。</p>" +
                    "<p>2. <b>促花期</b>：转用高磷钾肥（如磷酸二氢钾 1:1200），叶面喷施+灌根。</p>" +
                    "<p>3. <b>停肥禁区</b>：休眠期、缓苗期、夏季 35℃ 以上及冬季 8℃ 以下必须停肥。</p>",
            ),
            9006 to Pair(
                "红蜘蛛、蚜虫与小黑飞的温和防治",
                "<p>室内养花优先物理与低毒防治：</p>" +
                    "<ul><li><b>红蜘蛛</b>：叶背现小白点或细丝。立即用冷水冲洗叶背，提高环境湿度并加强通风。</li>" +
                    "<li><b>蚜虫</b>：集中在新梢花苞，可用稀释洗洁精水或清水刷洗后通风。</li>" +
                    "<li><b>小黑飞</b>：成虫挂黄板诱杀，盆面铺 1cm 粗河沙隔断产卵。</li></ul>",
            ),
        )
        wikiCategories.forEach { dto ->
            val (title, body) = content[dto.id] ?: Pair(dto.name, "<p>${dto.name}</p>")
            // sortName and displayTimes are derived from the id. For 9003, 9003 % 90 = 3 gives
            // sortName 323, and 9003 % 30 = 3 gives displayTimes 51.
            map[dto.id] = FlowerArticleDto(
                id = dto.id,
                moduleCode = "wiki",
                moduleName = "园艺入门",
                categoryId = dto.id,
                categoryName = dto.name,
                title = title,
                summary = "芳菲养花志 · 本地园艺入门指南",
                sortName = dto.id % 90 + 320,
                displayTimes = 48 + dto.id % 30,
                content = body,
            )
        }
        // Assumes careCategories was built from the same profiles list in the same order, so
        // category i matches profile i. getOrNull skips a category that has no profile at that
        // index.
        careCategories.forEachIndexed { index, dto ->
            val profile = FragranceCareLibrary.profiles.getOrNull(index) ?: return@forEachIndexed
            // Each detail section becomes an h3 heading followed by a paragraph, with newlines in
            // the body turned into <br/> tags.
            val body = FragranceCareLibrary.detailSections(profile).joinToString("") { section ->
                "<h3>${section.title}</h3><p>${section.body.replace("\n", "<br/>")}</p>"
            }
            // Values grow with the index. Index 2 gives sortName 410 + 26 = 436 and displayTimes
            // 65 + 14 = 79.
            map[dto.id] = FlowerArticleDto(
                id = dto.id,
                moduleCode = "care",
                moduleName = "养护要点",
                categoryId = dto.id,
                categoryName = profile.name,
                title = "${profile.name} · 四季养护要点",
                summary = "建议每 ${profile.waterIntervalDays} 天复核浇水 · ${profile.light}",
                sortName = 410 + index * 13,
                displayTimes = 65 + index * 7,
                content = body,
            )
        }
        map
    }

    fun modules(): List<FlowerModuleDto> = listOf(
        FlowerModuleDto("wiki", "园艺入门", "园艺入门", 1),
        FlowerModuleDto("care", "养护要点", "养护要点", 2),
        FlowerModuleDto("flower_calendar", "花事日历", "花事日历", 3),
        FlowerModuleDto("veg_calendar", "菜畦日历", "菜畦日历", 4),
    )

    /**
     * Only "wiki" selects the wiki list. "care", any other code and null all return the care list.
     */
    fun categories(moduleCode: String?): List<FlowerCategoryDto> =
        when (moduleCode) {
            "wiki" -> wikiCategories
            "care" -> careCategories
            else -> careCategories
        }

    /**
     * Each filter is skipped when null, so articles() with no arguments returns every article.
     * Iteration follows mutableMapOf's insertion order: wiki articles first, then care articles.
     */
    fun articles(moduleCode: String? = null, categoryId: Int? = null): FlowerArticleListData {
        val filtered = articlesById.values.filter { article ->
            (moduleCode == null || article.moduleCode == moduleCode) &&
                (categoryId == null || article.categoryId == categoryId)
        }
        // Always reports a single page holding everything. limit is held at 1 or more, so an empty
        // result has total 0 and limit 1.
        return FlowerArticleListData(
            items = filtered,
            total = filtered.size,
            page = 1,
            limit = filtered.size.coerceAtLeast(1),
        )
    }

    /**
     * Returns null for an id not in the map.
     */
    fun article(id: Int): FlowerArticleDto? = articlesById[id]

    fun calendar(moduleCode: String, month: Int? = null, regionName: String? = null): List<FlowerCalendarRowDto> {
        // A null or blank region becomes "华北". That region is in the north set, so it gets the
        // northern repotting text.
        val region = regionName?.takeIf { it.isNotBlank() } ?: "华北"
        // Any module code other than "veg_calendar", including unknown ones, yields flower rows.
        val rows = when (moduleCode) {
            "veg_calendar" -> vegCalendarRows(region)
            else -> flowerCalendarRows(region)
        }
        // A month outside 1..12 matches no row and yields an empty list.
        return if (month != null) rows.filter { it.month == month } else rows
    }

    private fun flowerCalendarRows(region: String): List<FlowerCalendarRowDto> {
        // Only the repot column reads these flags. A region in neither set takes the non-north
        // branch for March and April and the non-south branch for November.
        val north = region in setOf("东北", "西北", "华北")
        val south = region in setOf("华南", "西南")
        val baseRows = listOf(
            Triple(1, "郁金香、风信子水培", "水仙、君子兰、长寿花"),
            Triple(2, "天竺葵、矮牵牛育苗", "风信子、朱顶红、长寿花"),
            Triple(3, "太阳花、波斯菊、百日草", "月季、绣球、茉莉"),
            Triple(4, "凤仙花、牵牛花、鸡冠花", "三角梅、栀子、茉莉"),
            Triple(5, "夏堇、长春花、碗莲", "睡莲、茉莉、铜钱草"),
            Triple(6, "蓝雪花、日日春", "太阳花、薄荷、绿萝"),
            Triple(7, "雏菊、三色堇秋播准备", "耐热草花补植"),
            Triple(8, "三色堇、角堇、石竹", "桂花、菊花、茶花"),
            Triple(9, "虞美人、矢车菊、满天星", "郁金香、洋水仙、风信子"),
            Triple(10, "朱顶红、葡萄风信子、铁线莲", "球根上盆、月季冬剪前"),
            Triple(11, "紫罗兰、香雪球（暖区）", "茶花、瑞香、蟹爪兰"),
            Triple(12, "大花蕙兰、蝴蝶兰室内", "腊梅、水仙、仙客来"),
        )
        // Each row gets id 5000 + month (December is 5012). It keeps the table's sowing and planting
        // columns and adds three derived ones. Cuttings are chosen by season range, with November
        // through February falling to the indoor leaf-cutting text.
        return baseRows.map { (month, sowing, planting) ->
            val cuttings = when (month) {
                in 3..5 -> "月季、绣球、天竺葵、茉莉"
                in 6..8 -> "蓝雪花、三角梅、绿萝、薄荷"
                in 9..10 -> "菊花、长寿花、蟹爪兰、月季"
                else -> "多肉叶插（室内保温）"
            }
            // Months 3–4 and 11 depend on region, and months 9–10 share one text. All other months
            // get the generic root-check text.
            val repot = when (month) {
                3, 4 -> if (north) "春花换盆上肥" else "露地定植春花"
                9, 10 -> "宿根分株换盆、秋植球根"
                11 -> if (south) "秋播草花移栽" else "畏寒盆栽入室"
                else -> "检查根系适度换盆"
            }
            // Months 5–7 take the first text and 8–10 the second. November through April take the
            // third.
            val harvest = if (month in 5..7) "留存春花种子、修剪残花" else if (month in 8..10) "桂花采收、茉莉干花、秋收种子" else "清理枯枝、积攒腐叶土"
            FlowerCalendarRowDto(5000 + month, "flower_calendar", region, month, sowing, planting, cuttings, repot, harvest)
        }
    }

    /**
     * Region is only copied into each row here. The vegetable calendar does not vary by region.
     */
    private fun vegCalendarRows(region: String): List<FlowerCalendarRowDto> {
        val rows = listOf(
            Triple(1, "阳台香葱、蒜苗、芽苗菜", "小白菜、生菜（室内窗台）"),
            Triple(2, "小番茄、辣椒、茄子室内育苗", "菠菜、香菜、油麦菜"),
            Triple(3, "樱桃萝卜、生菜、菠菜、茼蒿", "小葱、韭菜、薄荷、草莓"),
            Triple(4, "黄瓜、小番茄、四季豆、秋葵", "丝瓜、苦瓜、番茄定植"),
            Triple(5, "空心菜、苋菜、木耳菜", "辣椒、茄子、罗勒"),
            Triple(6, "耐热苋菜、空心菜、鸡毛菜", "红薯叶、薄荷补植"),
            Triple(7, "秋黄瓜、伏白菜、香菜", "九层塔、迷迭香"),
            Triple(8, "大白菜、白萝卜、胡萝卜、芹菜", "秋播油菜、生菜"),
            Triple(9, "菠菜、香菜、莴笋、蒜瓣", "生菜、小白菜、草莓定植"),
            Triple(10, "耐寒生菜、乌塌菜、蒜苗", "大蒜、洋葱、油菜"),
            Triple(11, "小葱、香菜（防冻膜内）", "盆栽韭菜、草莓保温"),
            Triple(12, "豌豆苗、萝卜苗、蒜黄", "室内水培生菜、香葱"),
        )
        // Row ids are 6000 + month. Cuttings switch on the range 4..8, so March and September both
        // get the herb-division text.
        return rows.map { (month, sowing, planting) ->
            val cuttings = when (month) {
                in 4..8 -> "番茄侧枝、空心菜茎段、薄荷、迷迭香"
                else -> "罗勒、百里香、葱头分株"
            }
            // Months 3–5 and 8–10 get planting texts. The remaining six months get the light and
            // frost text.
            val transplant = if (month in 3..5) "茄果类幼苗定植大盆" else if (month in 8..10) "秋菜间苗移栽" else "弱苗补光防寒"
            // The harvest ranges are 5–8 and 9–11. December through April share the winter greens
            // text.
            val harvest = if (month in 5..8) "小番茄、黄瓜、辣椒、空心菜" else if (month in 9..11) "白萝卜、秋菜、香草叶" else "菠菜、蒜苗、芽苗菜"
            FlowerCalendarRowDto(6000 + month, "veg_calendar", region, month, sowing, planting, cuttings, transplant, harvest)
        }
    }
}
