package gacha.common.core.ext

/**
 * [\n]으로 해당 리스트의 각각의 아이템을 연결합니다.
 *
 * Ex.
 * ["a", "b", "c"] -> "a\nb\nc"
 *
 * */
fun List<String>.reduceWithLine(): String {
    // reduce throws on an empty list. Leading empty items are dropped: ["", "b"] gives "b".
    if (this.isEmpty()) return ""
    return reduce { acc, s ->
        if (acc.isEmpty()) s
        else "$acc\n$s"
    }
}
