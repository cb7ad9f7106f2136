/*
 * Declares the operations behind OCR configuration: searching, loading, saving and deleting
 * regular expressions, OCR base info records and the relations that link them. Two further methods
 * take a configuration name and uploaded files and hand back either parsed results or generated
 * files.
 */
package com.melnelor.ocr.services;

import com.melnelor.api.ocr.dto.OCRBaseInfoDTO;
import com.melnelor.api.ocr.dto.OCRRelationDTO;
import com.melnelor.api.ocr.dto.RegularExpDTO;
import com.melnelor.common.db.criteria.QueryFilter;
import com.melnelor.common.db.criteria.QueryResult;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

public interface OCRService {
	
	QueryResult<RegularExpDTO> searchRegularExp(QueryFilter filter);
	
	RegularExpDTO getRegularExpById(String id);
	
	RegularExpDTO saveRegularExp(RegularExpDTO regularExp);
	
	/**
	 * The id is a base info id; the expressions come back through their relation rows.
	 */
	List<RegularExpDTO> getRegularExpByBaseId(String id);
	
	void deleteRegularExp(String[] ids);
	
	QueryResult<OCRBaseInfoDTO> searchOcrBaseInfo(QueryFilter filter);
	
	OCRBaseInfoDTO getOcrBaseInfoById(String id);
	
	OCRBaseInfoDTO getOcrBaseInfoByName(String name);
	
	OCRBaseInfoDTO saveOcrBaseInfo(OCRBaseInfoDTO ocr);
	
	void deleteOcrBaseInfo(String[] ids);
	
	/**
	 * Each row is a map rather than a DTO, so relation and base info fields can sit beside the
	 * expression's.
	 */
	QueryResult<Map<String, Object>> getRegularByRelation(String ocrInfoId);
	
	OCRRelationDTO saveOCRRelation(OCRRelationDTO ocrRelationDTO);
	
	void deleteOCRRelation(String[] ids);
	
	Map<String, Object> uploadFileParsingInfo(String name, List<MultipartFile> multipartFiles);
	
	List<File> exportParsingFile(String name, List<MultipartFile> multipartFiles);
	
}
