/*
 * Turns the lines from travel-card recognition into a TravelCard. parse finds the first line
 * holding a start keyword and the next line holding an end keyword. It expects four or five lines
 * between them: color, phone, date, and one or two lines of places. When simple is set,
 * parseString cuts each value out of its line.
 */
package com.garralin.ocr.helper;

import cn.hutool.core.util.StrUtil;

import com.garralin.ocr.dto.TravelCard;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class TravelCardHelper {

    public TravelCard parse(List<String> ocrResult, boolean simple) {
        int startIndex = -1, endIndex = -1;
        // 开始位置的关键字，用于搜索 start 起始位置
        final String startFlag = "收下", startFlag1 = "色";
        // 结束位置的关键字， 用于搜索 end 结束位置
        final String endFlag = "结果", endFlag1 = "包含";
        for (int i = 0; i < ocrResult.size(); i++) {
            final String s = ocrResult.get(i);
            // Only the first start line counts. An end line seen before any start line still
            // breaks the loop, which leaves startIndex at -1 and ends in the exception below.
            if (startIndex < 0 && (s.contains(startFlag) || s.contains(startFlag1))) {
                startIndex = i;
            } else if (s.contains(endFlag) || s.contains(endFlag1)) {
                endIndex = i;
                break;
            }
        }
        if (startIndex >= 0 && endIndex >= 0) {
            // 前闭后开
            final List<String> list = ocrResult.subList(startIndex, endIndex);
            // For example, a start at 1 and an end at 6 give five lines, and the fifth is joined
            // onto the places line. Any other count throws IllegalStateException.
            Assert.state(list.size() == 4 || list.size() == 5, "解析行程卡失败!");
            final TravelCard travelCard = new TravelCard();
            travelCard.setColor(parseString(list.get(0), simple, "收下", "行程卡"));
            travelCard.setPhone(parseString(list.get(1), simple, null, "的"));
            travelCard.setDate(parseString(list.get(2), simple, ":", null));
            String via = list.get(3);
            if (list.size() == 5) {
                via = via + list.get(4);
            }
            travelCard.setVia(parseString(via, simple, ":", null));
            return travelCard;
        }
        throw new RuntimeException("解析行程卡失败!");
    }

    /**
     * 截取字符串
     *
     * @param s      字符串
     * @param simple 是否简单截取
     * @param start  起始分隔符，为 null 时不截取开头
     * @param end    结束分隔符，为 null 时不截取结尾
     * @return 截取
     */
    private String parseString(String s, boolean simple, String start, String end) {
        if (StrUtil.isEmpty(s)) {
            return s;
        }
        if (simple) {
            String temp;
            if (start != null) {
                // 搜索第一个出现的位置
                temp = StrUtil.subAfter(s, start, false);
            } else {
                temp = s;
            }
            if (end != null) {
                // 搜索最后一个出现的位置
                temp = StrUtil.subBefore(temp, end, true);
            }
            // If the cuts leave an empty string, the original line is kept and only trimmed.
            if (StrUtil.isNotEmpty(temp)) {
                s = temp;
            }
        }
        return s.trim();
    }
}
