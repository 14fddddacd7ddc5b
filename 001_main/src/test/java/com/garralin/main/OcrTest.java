/*
 * Exercises the OCR endpoints with PNG images rendered in memory. It covers the plain upload page
 * with its HTML and JSON results, the parsed travel card in short and full form, and the
 * cloud-backed page, whose remote call is expected to fail. CARD holds the text lines of a sample
 * card, and image draws any lines onto a white canvas so the recognised text can be compared with
 * what was drawn. The error cases are a non-image suffix, bytes that are not a real image, an
 * unknown parse type and a card missing required lines.
 */
package com.garralin.main;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.annotation.Resource;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class OcrTest {
    /**
     * The failing case below keeps only the first, second and last entries, which leaves out the
     * date and place lines.
     */
    private static final String[] CARD = {"请收下绿色行程卡", "138****1234的动态行程卡", "更新于:2022.05.01 10:00:00",
            "您于前14天内到达或途经:北京市,", "天津市", "结果包含您在当地停留4小时以上的城市"};

    @Resource
    private MockMvc mvc;

    /**
     * An upload named name, with each line drawn in a CJK font.
     */
    private static MockMultipartFile image(String name, String... lines) throws IOException {
        // Each line gets 90 pixels of height, plus 60 pixels spare, so two lines make a 1000 by
        // 240 image.
        final BufferedImage img = new BufferedImage(1000, 90 * lines.length + 60, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g = img.createGraphics();
        // A new RGB image starts black, so it is filled white before the text is drawn in black.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        // The font is chosen by family name. If that font is not installed, Java substitutes a
        // default font that may not draw the Chinese characters, and recognition then fails.
        g.setFont(new Font("WenQuanYi Zen Hei", Font.PLAIN, 40));
        for (int i = 0; i < lines.length; i++) {
            // Baselines fall at 80, 170, 260 and so on, which keeps each 40-point line inside its
            // own 90-pixel band.
            g.drawString(lines[i], 40, 90 * i + 80);
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        // The part name is file, and the original name supplies the suffix. That suffix is what
        // gets a.txt refused below.
        return new MockMultipartFile("file", name, "image/png", out.toByteArray());
    }

    @Test
    void ocrPageAndJsonGiveTheLines() throws Exception {
        // The GET page's form posts to /ocr/view.
        mvc.perform(get("/ocr")).andExpect(status().isOk()).andExpect(content().string(containsString("action=\"/ocr/view\"")));
        // The view endpoint renders each recognised line as a list item, and the JSON endpoint
        // returns the lines as an array.
        mvc.perform(multipart("/ocr/view").file(image("a.png", "你好世界", "文字识别")))
                .andExpect(status().isOk()).andExpect(content().string(containsString("<li>文字识别</li>")));
        mvc.perform(multipart("/ocr/json").file(image("a.png", "你好世界", "文字识别")))
                .andExpect(jsonPath("$.data").value(hasItem("你好世界")));

        // The upload is refused by its suffix before any recognition, and the suffix is echoed in
        // the message.
        mvc.perform(multipart("/ocr/json").file(new MockMultipartFile("file", "a.txt", "text/plain", "hi".getBytes())))
                .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.message").value("不支持的类型 : txt"));
        // A png name on non-image bytes passes the suffix check, then fails when the image is
        // decoded.
        mvc.perform(multipart("/ocr/json").file(new MockMultipartFile("file", "a.png", "image/png", "hi".getBytes())))
                .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.message", containsString("图片格式有误")));
    }

    @Test
    void travelCardIsParsedAndCutShort() throws Exception {
        // With simple set, each field is cut down to its value: the colour alone, the phone
        // without the trailing words, the bare date, and the places without the leading phrase.
        mvc.perform(multipart("/ocr/custom/json").file(image("card.png", CARD)).param("type", "travelCard").param("simple", "true"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.data.color").value("绿色"))
                .andExpect(jsonPath("$.data.phone", allOf(containsString("138"), containsString("1234"), not(containsString("的")))))
                .andExpect(jsonPath("$.data.date").value("2022.05.01 10:00:00"))
                .andExpect(jsonPath("$.data.via", allOf(containsString("北京市"), containsString("天津市"), not(containsString("途经")))));
        // Without simple, color holds the whole recognised line.
        mvc.perform(multipart("/ocr/custom/json").file(image("card.png", CARD)).param("type", "travelCard"))
                .andExpect(jsonPath("$.data.color").value("请收下绿色行程卡"));
        // No type is sent to the HTML endpoint, and its page still shows the parsed date.
        mvc.perform(multipart("/ocr/custom").file(image("card.png", CARD)).param("simple", "true"))
                .andExpect(status().isOk()).andExpect(content().string(containsString("<dd>2022.05.01 10:00:00</dd>")));

        // Only travelCard is accepted, and any other type is refused with that type in the
        // message.
        mvc.perform(multipart("/ocr/custom/json").file(image("card.png", CARD)).param("type", "other"))
                .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.message").value("不支持的类型 : other"));
        // Without the date and place lines the card cannot be parsed, so the request fails.
        mvc.perform(multipart("/ocr/custom/json").file(image("card.png", CARD[0], CARD[1], CARD[5])).param("type", "travelCard"))
                .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.message").value("解析行程卡失败!"));
    }

    @Test
    void baiduPageReportsTheUnreachableCloud() throws Exception {
        // The form posts back to its own path.
        mvc.perform(get("/ocr/baidu")).andExpect(content().string(containsString("action=\"/ocr/baidu\"")));
        // The remote recognition service cannot be reached from the test, so the upload fails with
        // a message starting with the failure prefix.
        mvc.perform(multipart("/ocr/baidu").file(image("a.png", "你好")))
                .andExpect(status().isInternalServerError()).andExpect(jsonPath("$.message").value(startsWith("识别失败 : ")));
    }
}
