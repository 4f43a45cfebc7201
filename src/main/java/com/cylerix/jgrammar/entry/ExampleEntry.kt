/*
 * Holds one example sentence linked to a grammar point by grammarId, with its translation in mean
 * and its hiragana reading in hira; getDemo supplies a hard-coded sample list.
 */
package com.cylerix.jgrammar.entry

/**
 * Plain class with no equals override, so two entries with identical fields still compare unequal
 * by reference.
 */
class ExampleEntry (
    val id: Int,
    val grammarId: Int,
    val example: String,
    val mean: String,
    val hira: String
) {
    companion object {
        /**
         * Builds a new mutable list on every call, so callers can change it without affecting
         * later calls; it holds seven entries, all with grammarId 1.
         */
        fun getDemo(): MutableList<ExampleEntry> {
            val data = mutableListOf<ExampleEntry>()

            // Arguments are positional: id, grammarId, Japanese sentence, Vietnamese meaning,
            // hiragana reading.
            data.add(ExampleEntry(1, 1,
                "彼は国費留学生として日本へ来た。",
                "Anh ấy đã đến Nhật với tư cách là lưu học sinh ngân sách nhà nước. ",
                "かれはこくひりゅうがくせいとしてにほんへきた。"))

            data.add(ExampleEntry(2, 1,
                "この病気は難病として認定された。",
                "Căn bệnh này được nhận định là một bệnh nan y. ",
                "このびょうきはなんびょうとしてにんていされた。"))

            data.add(ExampleEntry(3, 1,
                "彼は医者であるが、小説家としても有名である。",
                "Tuy ông ấy là một bác sĩ, nhưng cũng nổi tiếng với tư cách là một tiểu thuyết gia. ",
                "かれはいしゃであるが、しょうせつかとしてもゆうめいである。"))

            data.add(ExampleEntry(3, 1,
                "彼は医者であるが、小説家としても有名である。",
                "Tuy ông ấy là một bác sĩ, nhưng cũng nổi tiếng với tư cách là một tiểu thuyết gia. ",
                "かれはいしゃであるが、しょうせつかとしてもゆうめいである。"))

            data.add(ExampleEntry(3, 1,
                "彼は医者であるが、小説家としても有名である。",
                "Tuy ông ấy là một bác sĩ, nhưng cũng nổi tiếng với tư cách là một tiểu thuyết gia. ",
                "かれはいしゃであるが、しょうせつかとしてもゆうめいである。"))

            data.add(ExampleEntry(3, 1,
                "彼は医者であるが、小説家としても有名である。",
                "Tuy ông ấy là một bác sĩ, nhưng cũng nổi tiếng với tư cách là một tiểu thuyết gia. ",
                "かれはいしゃであるが、しょうせつかとしてもゆうめいである。"))

            data.add(ExampleEntry(3, 1,
                "彼は医者であるが、小説家としても有名である。",
                "Tuy ông ấy là một bác sĩ, nhưng cũng nổi tiếng với tư cách là một tiểu thuyết gia. ",
                "かれはいしゃであるが、しょうせつかとしてもゆうめいである。"))

            return data
        }
    }
}
