/*
 * REST endpoints under /ocr manage regular-expression records, OCR base-info records and the
 * relations between them, and upload or export files for recognition. Every endpoint hands its
 * input to the injected OCRService. The controller's own logic is limited to saving relations one
 * by one and streaming exported files into the response. The export endpoint takes ownership of
 * the files the service returns and deletes each one after writing it.
 */
package com.melnelor.ocr.controller;

import com.melnelor.api.ocr.dto.OCRBaseInfoDTO;
import com.melnelor.api.ocr.dto.OCRRelationDTO;
import com.melnelor.api.ocr.dto.RegularExpDTO;
import com.melnelor.api.ocr.remote.OCRRemoteService;
import com.melnelor.common.db.criteria.QueryFilter;
import com.melnelor.common.db.criteria.QueryResult;
import com.melnelor.common.util.IoUtil;
import com.melnelor.ocr.services.OCRService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Tag(name = "组件-OCR")
@RestController
@RequestMapping("/ocr")
public class OCRController implements OCRRemoteService {
    /**
     * Spring injects this field. It is the only state the controller holds, and every endpoint
     * delegates to it.
     */
    @Autowired
    private OCRService oCRService;

    /**
     * <b>功能：</b>获取：分页查询正则表达式<br>
     *
     * @param filter QueryFilter
     */
    @Operation(summary = "获取：分页查询正则表达式")
    @PostMapping("/regularExp/search")
    public QueryResult<RegularExpDTO> searchRegularExp(@RequestBody QueryFilter filter) {
        // The filter is passed through unchanged, so paging and criteria are interpreted by the
        // service.
        return oCRService.searchRegularExp(filter);
    }

    /**
     * <b>功能：</b>获取：正则表达式<br>
     *
     * @param id 标识
     */
    @Operation(summary = "获取：正则表达式")
    @GetMapping("/getRegularExpById")
    public RegularExpDTO getRegularExpById(@Parameter(description = "id", required = true) @RequestParam(name = "id", required = true, defaultValue = "") String id) {
        // Because a defaultValue is set, Spring treats the parameter as optional, so a request
        // without id reaches the service as an empty string rather than being rejected.
        return oCRService.getRegularExpById(id);
    }

    /**
     * <b>功能：</b>保存：正则表达式<br>
     *
     * @param regularExpDTO 正则表达式数据模型
     */
    @Operation(summary = "保存：正则表达式")
    @PostMapping("/regularExp/save")
    public RegularExpDTO saveRegularExp(@Parameter(description = "正则表达式实体", required = true) @RequestBody RegularExpDTO regularExpDTO) {
        // Returns whatever DTO the service gives back after saving, not the request body itself.
        return oCRService.saveRegularExp(regularExpDTO);
    }

    /**
     * <b>功能：</b>删除：正则表达式<br>
     *
     * @param ids ids
     */
    @Operation(summary = "删除：正则表达式")
    @PostMapping("/regularExp/delete")
    public void deleteRegularExp(@Parameter(description = "ids", required = true) @RequestBody(required = true) String[] ids) {
        // The ids arrive as a JSON array in the body; a request with no body is rejected before
        // this line because the body is required.
        oCRService.deleteRegularExp(ids);
    }

    /**
     * <b>功能：</b>获取：分页查询OCR基本信息<br>
     *
     * @param filter QueryFilter
     */
    @Operation(summary = "获取：分页查询OCR基本信息")
    @PostMapping("/baseInfo/search")
    public QueryResult<OCRBaseInfoDTO> searchOcrBaseInfo(@RequestBody QueryFilter filter) {
        return oCRService.searchOcrBaseInfo(filter);
    }

    /**
     * <b>功能：</b>获取：OCR基本信息<br>
     *
     * @param id 标识
     */
    @Operation(summary = "获取：OCR基本信息")
    @GetMapping("/getOcrBaseInfoById")
    public OCRBaseInfoDTO getOcrBaseInfoById(@Parameter(description = "id", required = true) @RequestParam(name = "id", required = true, defaultValue = "") String id) {
        // As with the regular-expression lookup, a missing id arrives here as an empty string.
        return oCRService.getOcrBaseInfoById(id);
    }

    /**
     * <b>功能：</b>保存：OCR基本信息<br>
     *
     * @param ocrBaseInfoDTO OCR基本信息数据模型
     */
    @Operation(summary = "保存：OCR基本信息")
    @PostMapping("/baseInfo/save")
    public OCRBaseInfoDTO saveOcrBaseInfo(@Parameter(description = "正则表达式实体", required = true) @RequestBody OCRBaseInfoDTO ocrBaseInfoDTO) {
        return oCRService.saveOcrBaseInfo(ocrBaseInfoDTO);
    }

    /**
     * <b>功能：</b>删除：OCR基本信息<br>
     *
     * @param ids ids
     */
    @Operation(summary = "删除：OCR基本信息")
    @PostMapping("/baseInfo/delete")
    public void deleteOcrBaseInfo(@Parameter(description = "ids", required = true) @RequestBody(required = true) String[] ids) {
        oCRService.deleteOcrBaseInfo(ids);
    }

    /**
     * <b>功能：</b>获取：OCR正则表达式关系<br>
     *
     * @param ocrInfoId OCR基本信息Id
     */
    @Operation(summary = "获取：OCR正则表达式关系")
    @GetMapping("/relation/get")
    public QueryResult<Map<String, Object>> getRegularByRelation(@Parameter(name = "ocrInfoId", description = "OCR基本信息Id", required = true) @RequestParam(name = "ocrInfoId", required = true) String ocrInfoId) {
        // Rows come back as generic maps inside a QueryResult rather than as typed DTOs.
        return oCRService.getRegularByRelation(ocrInfoId);
    }

    /**
     * <b>功能：</b>保存：OCR正则表达式关系<br>
     *
     * @param list OCR正则表达式关系列表
     */
    @Operation(summary = "保存：OCR正则表达式关系")
    @PostMapping("/relation/save")
    public void saveOCRRelation(@Parameter(description = "数据质检规则模型实体") @RequestBody List<OCRRelationDTO> list) {
        // A null or empty list does nothing. Otherwise each item goes through its own service call
        // in list order. An exception stops the loop, and the items before it have already been
        // handed to the service.
        if (list != null && list.size() > 0) {
            for (OCRRelationDTO item : list) {
                oCRService.saveOCRRelation(item);
            }
        }
    }

    /**
     * <b>功能：</b>删除：OCR正则表达式关系<br>
     *
     * @param ids : id
     */
    @Operation(summary = "删除：OCR正则表达式关系")
    @PostMapping("/relation/delete")
    public void deleteOCRRelation(@Parameter(description = "id", required = true) @RequestBody(required = true) String[] ids) {
        oCRService.deleteOCRRelation(ids);
    }

    /**
     * <b>功能：</b>上传：OCR识别的文件<br>
     *
     * @param name  OCR管理名称
     * @param files 文件集合
     */
    @Operation(summary = "上传：OCR识别的文件", description = "上传：OCR识别的文件")
    @PostMapping(value = "file/upload/parsing")
    public Map<String, Object> uploadFileParsingInfo(@Parameter(name = "name", description = "OCR管理名称", required = true) @RequestParam("name") String name, @Parameter(description = "上传文件列表", required = true) @RequestParam("files") MultipartFile[] files) {
        // Arrays.asList gives a fixed-size list view over the array, matching the List parameter
        // the service takes.
        List<MultipartFile> multipartFiles = Arrays.asList(files);
        return oCRService.uploadFileParsingInfo(name, multipartFiles);
    }

    /**
     * <b>功能：</b>导出：OCR识别的文件<br>
     *
     * @param name     OCR管理名称
     * @param files    上传文件集合
     * @param request  request对象
     * @param response response对象
     */
    @Operation(summary = "导出：OCR识别的文件", description = "导出：OCR识别的文件")
    @PostMapping(value = "/exportParsingFile")
    public void exportParsingFile(@Parameter(name = "name", description = "OCR管理名称", required = true) @RequestParam("name") String name, @Parameter(description = "上传文件列表", required = true) @RequestParam("files") MultipartFile[] files, HttpServletRequest request, HttpServletResponse response) {
        List<MultipartFile> multipartFiles = Arrays.asList(files);
        // Each returned file is streamed into the response and then deleted. More than one file
        // goes into a single zip archive named after the OCR name, one entry per file, since a
        // response carries one download; the archive closes the stream after the last file.
        List<File> fileList = oCRService.exportParsingFile(name, multipartFiles);
        // This stays null for a single file. The finally block uses that to decide whether it may
        // close the raw stream.
        ZipOutputStream zos = null;
        // An empty list writes nothing and sets no download header.
        for (File file : fileList) {
            String fileName = file.getName();
            OutputStream os = null;
            try {
                response.setCharacterEncoding("UTF-8");
                // The header is set again on every pass with the same value. Three files under the
                // name "scan" download as "scan.zip", while a single "a.pdf" keeps its own name.
                response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileList.size() > 1 ? name + ".zip" : fileName, "UTF-8"));
                os = response.getOutputStream();
                if (fileList.size() > 1) {
                    // The zip wrapper is built on the first file only, so later entries reuse it
                    // and land in the same archive.
                    zos = zos == null ? new ZipOutputStream(os) : zos;
                    // putNextEntry closes the previous entry. A repeated file name makes it throw
                    // ZipException, an IOException, which sends control to the catch block.
                    zos.putNextEntry(new ZipEntry(fileName));
                    IoUtil.write(file, zos);
                } else {
                    IoUtil.write(file, os);
                }
            } catch (IOException e) {
                // IOException is wrapped as unchecked because the endpoint signature declares no
                // checked exceptions. The files not yet written are removed first.
                fileList.forEach(IoUtil::deleteQuietly);
                throw new RuntimeException(e);
            } finally {
                // In zip mode the raw stream must stay open because the zip writes through it; it
                // is closed once after the loop.
                if (zos == null) {
                    IoUtil.closeQuietly(os);
                }
                // Each file is deleted after its pass, whether the write succeeded or not.
                IoUtil.deleteQuietly(file);
            }
        }
        // Closing the zip writes its central directory and closes the response stream; the archive
        // is incomplete until this runs.
        IoUtil.closeQuietly(zos);
    }
}
