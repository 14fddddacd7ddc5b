/*
 * Serves the OCR web pages and the upload endpoints. Each POST handler stores the upload as a
 * local file through FileHelper, checks the name for an image suffix, and passes the file to
 * OcrHelper. General recognition returns text lines; travel-card recognition returns lines that
 * TravelCardHelper parses into a TravelCard. The HTML handlers put the result on the model for a
 * view, and the JSON handlers wrap it in ObjectResponse. Unsupported files and failed recognition
 * leave the handler as a RuntimeException, not as a response body built here.
 */
package com.garralin.ocr.controller;

import cn.hutool.core.io.FileUtil;

import com.garralin.base.helper.FileHelper;
import com.garralin.base.response.BaseResponse;
import com.garralin.base.response.ObjectResponse;
import com.garralin.base.util.BaseUtil;
import com.garralin.ocr.dto.TravelCard;
import com.garralin.ocr.helper.OcrHelper;
import com.garralin.ocr.helper.TravelCardHelper;

import io.swagger.annotations.Api;

import java.io.File;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

@Api(tags = {"图片文字识别"})
@Controller
@RequestMapping("ocr")
public class OcrController {

    @Resource
    private OcrHelper ocrHelper;

    @Resource
    private TravelCardHelper travelCardHelper;

    @Resource
    private FileHelper fileHelper;

    // Used only to delete stored uploads through execute, so removing the file is handed to the
    // pool instead of being done inline.
    @Resource
    private ThreadPoolTaskExecutor executor;

    // The GET handlers add nothing to the model and only return a view name, for example ocr for
    // the bare path.
    @RequestMapping(method = RequestMethod.GET)
    public String index() {
        return "ocr";
    }

    @RequestMapping(value = "baidu", method = RequestMethod.GET)
    public String baiduIndex() {
        return "baiduOcr";
    }


    // Every upload handler follows the same pattern: store the upload as a file, accept it only
    // when the name has an image suffix, and hand deletion to the executor in a finally, on the
    // success, failure and rejection paths alike.
    @RequestMapping(value = "view", method = RequestMethod.POST)
    public ModelAndView view(Model model, @RequestPart @RequestParam MultipartFile file) {
        final File resultFile = fileHelper.toFile(file);
        final String fileName = resultFile.getName();
        try {
            // The check goes by the stored file name, not the content. On the general paths,
            // OcrHelper decodes the image afterwards.
            if (BaseUtil.isImg(fileName)) {
                model.addAttribute("fileName", fileName);
                // This path always calls the local engine, never the Baidu service. A failed
                // recognition throws, and the error answer is returned instead of the page.
                final List<String> list = ocrHelper.forImgResult(resultFile);
                model.addAttribute("list", list);
                return new ModelAndView("result", "", model);
            }
            // The throw sits inside the try, so the finally still schedules deletion of the stored
            // file.
            throw new RuntimeException("不支持的类型 : " + FileUtil.getSuffix(fileName));
        } finally {
            // The file is only deleted after recognition has read it, whether or not it
            // succeeded. If deletion were moved before the OCR call, the engine could find no file.
            executor.execute(() -> FileUtil.del(resultFile));
        }
    }

    @RequestMapping(value = "baidu", method = RequestMethod.POST)
    public ModelAndView baiduView(Model model, @RequestPart @RequestParam MultipartFile file) {
        final File resultFile = fileHelper.toFile(file);
        final String fileName = resultFile.getName();
        try {
            if (BaseUtil.isImg(fileName)) {
                model.addAttribute("fileName", fileName);
                // Passes true, so recognition goes to the Baidu client instead of the local
                // engine; the result view is the same.
                final List<String> list = ocrHelper.forImgResult(resultFile, true);
                model.addAttribute("list", list);
                return new ModelAndView("result", "", model);
            }
            throw new RuntimeException("不支持的类型 : " + FileUtil.getSuffix(fileName));
        } finally {
            executor.execute(() -> FileUtil.del(resultFile));
        }
    }

    @RequestMapping(value = "json", method = RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<BaseResponse> forJson(@RequestPart @RequestParam MultipartFile file) {
        final File resultFile = fileHelper.toFile(file);
        final String fileName = resultFile.getName();
        try {
            if (BaseUtil.isImg(fileName)) {
                // Passes false explicitly, so this endpoint uses the local engine. The
                // use-baidu-ocr property is not consulted here.
                final List<String> list = ocrHelper.forImgResult(resultFile, false);
                return ObjectResponse.ok(list);
            }
            throw new RuntimeException("不支持的类型 : " + FileUtil.getSuffix(fileName));
        } finally {
            executor.execute(() -> FileUtil.del(resultFile));
        }
    }

    @RequestMapping(value = "custom", method = RequestMethod.GET)
    public String travelCard() {
        return "custom";
    }

    @RequestMapping(value = "custom", method = RequestMethod.POST)
    public ModelAndView travelCardView(@RequestPart @RequestParam MultipartFile file, Model model, @RequestParam(required = false, defaultValue = "false") boolean simple) {
        final File resultFile = fileHelper.toFile(file);
        final String fileName = resultFile.getName();
        try {
            if (BaseUtil.isImg(fileName)) {
                // Uses the travel-card engine and its preset. Unlike the general path, no decode
                // check runs before detection.
                final List<String> result = ocrHelper.forTravelCard(resultFile);
                // The parser throws when the card text does not match the expected layout. The
                // temporary file is deleted in that case too.
                final TravelCard travelCard = travelCardHelper.parse(result, simple);
                model.addAttribute("travelCard", travelCard);
                return new ModelAndView("custom", "", model);
            }
            throw new RuntimeException("不支持的类型 : " + FileUtil.getSuffix(fileName));
        } finally {
            executor.execute(() -> FileUtil.del(resultFile));
        }
    }

    /**
     * 自定义识别
     *
     * @param file 文件
     * @param type 预定类型
     * @return 具体的类，这里会变
     */
    @RequestMapping(value = "custom/json", method = RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<BaseResponse> forTravelCard(@RequestPart @RequestParam MultipartFile file, @RequestParam String type, @RequestParam(required = false, defaultValue = "false") boolean simple) {
        // Only travelCard is handled. It repeats the store, check, recognize and parse steps of
        // travelCardView but returns the TravelCard as JSON.
        switch (type) {
            case "travelCard":
                final File resultFile = fileHelper.toFile(file);
                final String fileName = resultFile.getName();
                try {
                    if (BaseUtil.isImg(fileName)) {
                        final List<String> result = ocrHelper.forTravelCard(resultFile);
                        final TravelCard travelCard = travelCardHelper.parse(result, simple);
                        return ObjectResponse.ok(travelCard);
                    }
                    throw new RuntimeException("不支持的类型 : " + FileUtil.getSuffix(fileName));
                } finally {
                    executor.execute(() -> FileUtil.del(resultFile));
                }
            // other and every unknown type break out of the switch and reach the throw below
            // without storing the upload.
            case "other":
                break;
            default:
                break;
        }
        throw new RuntimeException("不支持的类型 : " + type);
    }
}
