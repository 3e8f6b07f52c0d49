/*
 * Maps Chinese (simplified and traditional) and English book names and abbreviations onto one
 * SearchHit per book for all 66 books, built once when the object is first used. Each entry comes
 * from book(), which folds both Chinese names into its tag list. The ot and nt tables are joined
 * Old Testament first into books. From books come a longest-first list of Han aliases, their
 * multi-character prefixes, a map of normalized non-Han aliases and a map keyed by OSIS-style
 * code; these are initialized top to bottom in that order.
 */
package app.search

/**
 * 将简繁中文书名、常见缩写、首字母简写等统一到规范书名 [SearchHit.book]
 */
object BibleBooks {

    /**
     * Builds one entry whose tags hold the simplified name, then the traditional name, then the
     * given tags. Duplicates are kept here, such as an OSIS code repeated as a tag or identical
     * names like 箴言, and only collapse in the derived lookups.
     */
    fun book(
        book: String,
        cht: String,
        osis: String,
        vararg tags: String,
    ): SearchHit {
        val names = listOf(book, cht)
        // The capacity is exact: two names plus the vararg count, e.g. 2 + 5 = 7 for 马太福音.
        val allTags = ArrayList<String>(names.size + tags.size)
        // Names go in first, so tags[0] is always the simplified name and tags[1] the traditional
        // one.
        allTags.addAll(names)
        allTags.addAll(tags)
        return SearchHit(book, cht, osis, allTags)
    }

    /**
     * The 27 New Testament books, appended after ot in books even though they are declared first.
     */
    private val nt = listOf(
        book("马太福音", "馬太福音", "mat", "太", "matthew", "matt", "mat", "mt"),
        book("马可福音", "馬可福音", "mrk", "可", "mark", "mrk", "mk", "mr"),
        book("路加福音", "路加福音", "luk", "路", "luke", "luk", "lk"),
        book("约翰福音", "約翰福音", "jhn", "约", "約", "john", "jhn", "jn", "joh"),
        book("使徒行传", "使徒行傳", "act", "徒", "acts", "act", "ac"),
        book("罗马书", "羅馬書", "rom", "罗", "羅", "romans", "rom", "ro", "rm"),
        book("哥林多前书", "哥林多前書", "1co", "林前", "1corinthians", "1 corinthians", "1cor", "1 cor", "1co", "1 co"),
        book("哥林多后书", "哥林多後書", "2co", "林后", "林後", "2corinthians", "2 corinthians", "2cor", "2 cor", "2co", "2 co"),
        book("加拉太书", "加拉太書", "gal", "加", "galatians", "gal", "ga"),
        book("以弗所书", "以弗所書", "eph", "弗", "ephesians", "eph", "ep"),
        book("腓立比书", "腓立比書", "php", "腓", "philippians", "phil", "php", "phl"),
        book("歌罗西书", "歌羅西書", "col", "西", "colossians", "col"),
        book("帖撒罗尼迦前书", "帖撒羅尼迦前書", "1th", "帖前", "1thessalonians", "1 thessalonians", "1thess", "1 thess", "1th", "1 th"),
        book("帖撒罗尼迦后书", "帖撒羅尼迦後書", "2th", "帖后", "帖後", "2thessalonians", "2 thessalonians", "2thess", "2 thess", "2th", "2 th"),
        book("提摩太前书", "提摩太前書", "1ti", "提前", "1timothy", "1 timothy", "1tim", "1 tim", "1ti", "1 ti"),
        book("提摩太后书", "提摩太後書", "2ti", "提后", "提後", "2timothy", "2 timothy", "2tim", "2 tim", "2ti", "2 ti"),
        book("提多书", "提多書", "tit", "多", "titus", "tit", "ti"),
        book("腓利门书", "腓利門書", "phm", "门", "門", "philemon", "phlm", "phm", "pm"),
        book("希伯来书", "希伯來書", "heb", "来", "來", "hebrews", "heb", "he"),
        book("雅各书", "雅各書", "jas", "雅", "james", "jas", "jm"),
        book("彼得前书", "彼得前書", "1pe", "彼前", "1peter", "1 peter", "1pet", "1 pet", "1pe", "1 pe"),
        book("彼得后书", "彼得後書", "2pe", "彼后", "彼後", "2peter", "2 peter", "2pet", "2 pet", "2pe", "2 pe"),
        book(
            "约翰一书", "約翰一書", "1jn",
            "约一", "約一", "约壹", "約壹", "约翰壹书", "約翰壹書",
            "1john", "1 john", "1jn", "1 jn", "1joh", "1 joh",
        ),
        book(
            "约翰二书", "約翰二書", "2jn",
            "约二", "約二", "约贰", "約貳", "约翰贰书", "約翰貳書",
            "2john", "2 john", "2jn", "2 jn", "2joh", "2 joh",
        ),
        book(
            "约翰三书", "約翰三書", "3jn",
            "约三", "約三", "约叁", "約參", "约翰叁书", "約翰參書",
            "3john", "3 john", "3jn", "3 jn", "3joh", "3 joh",
        ),
        book("犹大书", "猶大書", "jud", "犹", "猶", "jude", "jud", "jd"),
        book("启示录", "啟示錄", "rev", "启", "啟", "revelation", "rev", "re", "apocalypse"),
    )

    /**
     * The 39 Old Testament books. Some one-character aliases here, such as 书 and 歌, also occur
     * inside other books' names.
     */
    private val ot = listOf(
        book("创世记", "創世記", "gen", "创", "創", "genesis", "gen", "ge", "gn"),
        book("出埃及记", "出埃及記", "exo", "出", "exodus", "exod", "exo", "ex"),
        book("利未记", "利未記", "lev", "利", "leviticus", "lev", "le"),
        book("民数记", "民數記", "num", "民", "numbers", "num", "nu", "nm", "nb"),
        book("申命记", "申命記", "deu", "申", "deuteronomy", "deut", "dt", "de"),
        book("约书亚记", "約書亞記", "jos", "书", "書", "joshua", "josh", "jos", "jsh"),
        book("士师记", "士師記", "jdg", "士", "judges", "judg", "jdg", "jg"),
        book("路得记", "路得記", "rut", "得", "ruth", "ru", "rth"),
        book(
            "撒母耳记上", "撒母耳記上", "1sa",
            "撒上", "撒母耳上", "1samuel", "1 samuel", "1sam", "1 sam", "1sa", "1 sa", "1sm", "1 sm",
        ),
        book(
            "撒母耳记下", "撒母耳記下", "2sa",
            "撒下", "撒母耳下", "2samuel", "2 samuel", "2sam", "2 sam", "2sa", "2 sa", "2sm", "2 sm",
        ),
        book("列王纪上", "列王紀上", "1ki", "王上", "1kings", "1 kings", "1kgs", "1 kgs", "1ki", "1 ki", "1kin", "1 kin"),
        book("列王纪下", "列王紀下", "2ki", "王下", "2kings", "2 kings", "2kgs", "2 kgs", "2ki", "2 ki", "2kin", "2 kin"),
        book("历代志上", "歷代志上", "1ch", "代上", "1chronicles", "1 chronicles", "1chr", "1 chr", "1ch", "1 ch"),
        book("历代志下", "歷代志下", "2ch", "代下", "2chronicles", "2 chronicles", "2chr", "2 chr", "2ch", "2 ch"),
        book("以斯拉记", "以斯拉記", "ezr", "拉", "ezra", "ezr"),
        book("尼希米记", "尼希米記", "neh", "尼", "nehemiah", "neh", "ne"),
        book("以斯帖记", "以斯帖記", "est", "斯", "esther", "esth", "est", "es"),
        book("约伯记", "約伯記", "job", "伯", "job", "jb"),
        book("诗篇", "詩篇", "psa", "诗", "詩", "psalms", "psalm", "ps", "psa"),
        book("箴言", "箴言", "pro", "箴", "proverbs", "proverb", "prov", "pro", "pr"),
        book("传道书", "傳道書", "ecc", "传", "傳", "ecclesiastes", "eccles", "eccl", "ecc"),
        book(
            "雅歌", "雅歌", "sng",
            "歌", "songofsongs", "song of songs", "song of solomon",
            "songofsolomon", "sos", "canticles", "cant",
        ),
        book("以赛亚书", "以賽亞書", "isa", "赛", "賽", "isaiah", "isa", "is"),
        book("耶利米书", "耶利米書", "jer", "耶", "jeremiah", "jer", "je"),
        book(
            "耶利米哀歌", "耶利米哀歌", "lam",
            "哀歌", "哀", "lamentations", "lamentation", "lam", "la",
        ),
        book("以西结书", "以西結書", "ezk", "结", "結", "ezekiel", "ezek", "ezk", "eze"),
        book("但以理书", "但以理書", "dan", "但", "daniel", "dan", "da"),
        book("何西阿书", "何西阿書", "hos", "何", "hosea", "hos", "ho"),
        book("约珥书", "約珥書", "jol", "珥", "joel", "jl", "joe"),
        book("阿摩司书", "阿摩司書", "amo", "摩", "amos", "am"),
        book("俄巴底亚书", "俄巴底亞書", "oba", "俄", "obadiah", "obad", "oba", "ob"),
        book("约拿书", "約拿書", "jon", "拿", "jonah", "jon", "jnh"),
        book("弥迦书", "彌迦書", "mic", "弥", "彌", "micah", "mic", "mc"),
        book("那鸿书", "那鴻書", "nam", "鸿", "鴻", "nahum", "nah", "na"),
        book("哈巴谷书", "哈巴谷書", "hab", "哈", "habakkuk", "hab", "hb"),
        book("西番雅书", "西番雅書", "zep", "番", "zephaniah", "zeph", "zep", "zp"),
        book("哈该书", "哈該書", "hag", "该", "該", "haggai", "hag", "hg"),
        book("撒迦利亚书", "撒迦利亞書", "zec", "亚", "亞", "zechariah", "zech", "zec", "zc"),
        book("玛拉基书", "瑪拉基書", "mal", "玛", "瑪", "malachi", "mal", "ml"),
    )

    /**
     * The Old Testament comes first, and this order decides ties below. aliases keeps the first
     * book for a repeated Han alias, and its stable length-descending sort keeps book order among
     * equal lengths; bookByAlias keeps the last book for a repeated key. A tag counts as Han when
     * any character lies in U+4E00–U+9FFF, U+3400–U+4DBF or U+F900–U+FAFF, because until excludes
     * the upper bound.
     */
    val books: List<SearchHit> = ot + nt

    /** 含中日韩汉字的别名，按别名去重后排序 */
    val aliases: List<Pair<String, SearchHit>> = books.flatMap { b ->
        b.tags.filter { tag ->
            tag.any { c ->
                c in '\u4e00' until '\ua000' || c in '\u3400' until '\u4dc0' || c in '\uf900' until '\ufb00'
            }
        }.map { it to b }
    }.distinctBy { it.first }.sortedWith { a, b -> b.first.length - a.first.length }

    /**
     * Takes every prefix from 2 characters up to full length of each Han alias that is at least 2
     * long, e.g. 哥林多前书 gives 哥林, 哥林多, 哥林多前 and 哥林多前书; one-character prefixes never appear. It
     * reads aliases, so it must stay declared after it.
     */
    val prefixes: Set<String> = aliases
        .map { it.first }
        .filter { it.length >= 2 }
        .flatMap { s -> (2..s.length).map { s.substring(0, it) } }
        .toSet()

    /** 不含汉字的别名（规范化后）到书卷的映射 */
    val bookByAlias: Map<String, SearchHit> = books.flatMap { b ->
        b.tags.filter { tag ->
            tag.none { c ->
                c in '\u4e00' until '\ua000' || c in '\u3400' until '\u4dc0' || c in '\uf900' until '\ufb00'
            }
        }.map { toAlias(it) to b }
    }.associate { it.first to it.second }

    /**
     * Keyed by the raw osisCode, e.g. "1co", without going through toAlias. This differs from
     * bookByAlias, where "1 corinthians" and "1corinthians" collapse to the single key
     * "1corinthians".
     */
    val bookByName: Map<String, SearchHit> = books.associateBy { it.osisCode }

    /** 将别名转为规范名（小写，去除空白与分隔符） */
    fun toAlias(alias: String): String =
        buildString(alias.length) {
            // Walks the characters once, e.g. "1 Cor." becomes "1cor"; input made only of skipped
            // characters yields an empty string.
            for (c in alias) {
                // Separators are dropped rather than replaced, so "song of songs" and
                // "songofsongs" produce the same key.
                if (c.isWhitespace() || c == '.' || c == '·' || c == '\'' || c == '’' || c == '`') {
                    continue
                }
                // Lowercasing works character by character, so only one-to-one case mappings
                // apply, and Han characters pass through unchanged.
                append(c.lowercaseChar())
            }
        }
}
