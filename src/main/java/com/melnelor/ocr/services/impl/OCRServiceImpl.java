/*
 * A transactional Spring service that keeps OCR configuration in JPA and sends uploaded files to a
 * remote OCR endpoint. Saves turn a DTO into an entity with ParseUtil, merge it, and convert the
 * merged instance back. Reads either load by id or build Querydsl-style queries through JpaQuery
 * on shared static query roots. Relations tie a base info record to regular expressions, and the
 * upload methods resolve base info by name before posting each file to its URL. Files are handled
 * one at a time, and any failure stops the whole batch with a RuntimeException.
 */
package com.melnelor.ocr.services.impl;

import com.melnelor.api.ocr.dto.OCRBaseInfoDTO;
import com.melnelor.api.ocr.dto.OCRRelationDTO;
import com.melnelor.api.ocr.dto.RegularExpDTO;
import com.melnelor.common.db.criteria.JpaQuery;
import com.melnelor.common.db.criteria.QueryFilter;
import com.melnelor.common.db.criteria.QueryResult;
import com.melnelor.common.util.IoUtil;
import com.melnelor.common.util.LogUtil;
import com.melnelor.common.util.ParseUtil;
import com.melnelor.common.util.PathUtil;
import com.melnelor.common.util.StringUtil;
import com.melnelor.ocr.OCRBaseInfo;
import com.melnelor.ocr.OCRRelation;
import com.melnelor.ocr.RegularExp;
import com.melnelor.ocr.entites.OCRBaseInfoEntity;
import com.melnelor.ocr.entites.OCRRelationEntity;
import com.melnelor.ocr.entites.QOCRBaseInfoEntity;
import com.melnelor.ocr.entites.QOCRRelationEntity;
import com.melnelor.ocr.entites.QRegularExpEntity;
import com.melnelor.ocr.entites.RegularExpEntity;
import com.melnelor.ocr.services.OCRService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service("oCRService")
@Transactional
public class OCRServiceImpl implements OCRService {

	/**
	 * The single entity manager used by every query, find, merge and bulk delete below.
	 */
	@Autowired
	private EntityManager em;

	/**
	 * Static query roots are shared by all methods and serve only as path builders for JpaQuery.
	 */
	private final static QRegularExpEntity QRegularExp = QRegularExpEntity.regularExpEntity;
	private final static QOCRBaseInfoEntity QOCRBaseInfo = QOCRBaseInfoEntity.oCRBaseInfoEntity;
	private final static QOCRRelationEntity QOCRRelation = QOCRRelationEntity.oCRRelationEntity;

	@Override
	public QueryResult<RegularExpDTO> searchRegularExp(QueryFilter filter) {
		// The filter is matched against name and prompt, and it also supplies the paging. Rows are
		// ordered by sortNo ascending.
		return JpaQuery
				.select(em, QRegularExp).from(QRegularExp)
				.where(filter, QRegularExp.name, QRegularExp.prompt).page(filter)
				.orderBy(QRegularExp.sortNo.asc())
				.toQueryResult(RegularExpDTO.class);
	}

	@Override
	public RegularExpDTO getRegularExpById(String id) {
		// The JPA find returns null for an unknown id.
		RegularExp regularExp = em.find(RegularExpEntity.class, id);
		return ParseUtil.parseValue(RegularExpDTO.class, regularExp);
	}

	@Override
	public RegularExpDTO saveRegularExp(RegularExpDTO regularExpDTO) {
		RegularExp regularExp = ParseUtil.parseValue(RegularExpEntity.class, regularExpDTO);
		// The DTO is built from the instance merge returns, not from the argument, so values set
		// during the merge show up in the result.
		return ParseUtil.parseValue(RegularExpDTO.class, em.merge(regularExp));
	}
	
	@Override
	public List<RegularExpDTO> getRegularExpByBaseId(String id) {
		// The query starts from relation rows and left-joins expressions, so a relation whose
		// expression is gone yields a null entry. Ordering is by the expression's sortNo, not the
		// relation's.
		return JpaQuery.select(em, QRegularExp)
				.from(QOCRRelation)
				.leftJoin(QRegularExp).on(QRegularExp.id.eq(QOCRRelation.regularId))
				.where(QOCRRelation.ocrInfoId.eq(id))
				.orderBy(QRegularExp.sortNo.asc())
				.toList(RegularExpDTO.class);
	}

	@Override
	@Transactional
	public void deleteRegularExp(String[] ids) {
		// A bulk delete touches only expression rows; relations that point at the deleted ids stay
		// behind.
		JpaQuery.delete(em, QRegularExp).where(QRegularExp.id.in(ids)).execute();
	}

	@Override
	public QueryResult<OCRBaseInfoDTO> searchOcrBaseInfo(QueryFilter filter) {
		return JpaQuery
				.select(em, QOCRBaseInfo).from(QOCRBaseInfo)
				.where(filter, QOCRBaseInfo.name, QOCRBaseInfo.remark).page(filter)
				.orderBy(QOCRBaseInfo.sortNo.asc())
				.toQueryResult(OCRBaseInfoDTO.class);
	}

	@Override
	public OCRBaseInfoDTO getOcrBaseInfoById(String id) {
		OCRBaseInfo ocrBaseInfo = em.find(OCRBaseInfoEntity.class, id);
		return ParseUtil.parseValue(OCRBaseInfoDTO.class, ocrBaseInfo);
	}
	
	@Override
	public OCRBaseInfoDTO getOcrBaseInfoByName(String name) {
		// Only the first matching row is taken; both upload methods depend on this lookup.
		OCRBaseInfo ocrBaseInfo = JpaQuery
				.select(em, QOCRBaseInfo).from(QOCRBaseInfo)
				.where(QOCRBaseInfo.name.eq(name))
				.first();
		return ParseUtil.parseValue(OCRBaseInfoDTO.class, ocrBaseInfo);
	}

	@Override
	public OCRBaseInfoDTO saveOcrBaseInfo(OCRBaseInfoDTO ocrBaseInfoDTO) {
		OCRBaseInfo ocrBaseInfo = ParseUtil.parseValue(OCRBaseInfoEntity.class, ocrBaseInfoDTO);
		return ParseUtil.parseValue(OCRBaseInfoDTO.class, em.merge(ocrBaseInfo));
	}

	@Override
	public void deleteOcrBaseInfo(String[] ids) {
		JpaQuery.delete(em, QOCRBaseInfo).where(QOCRBaseInfo.id.in(ids)).execute();
	}

	@Override
	public QueryResult<Map<String, Object>> getRegularByRelation(String ocrInfoId) {
		// Each map holds the expression's fields plus baseName and rid, the relation id that
		// deleteOCRRelation takes. Filtering on the joined base info id keeps only that record's
		// relations, ordered by the relation's sortNo.
		return JpaQuery
				.select(em, QRegularExp, QOCRBaseInfo.name.as("baseName"), QOCRRelation.id.as("rid"))
				.from(QOCRRelation)
				.leftJoin(QRegularExp).on(QRegularExp.id.eq(QOCRRelation.regularId))
				.leftJoin(QOCRBaseInfo).on(QOCRBaseInfo.id.eq(QOCRRelation.ocrInfoId))
				.where(QOCRBaseInfo.id.eq(ocrInfoId))
				.orderBy(QOCRRelation.sortNo.asc())
				.toQueryResultMap();
	}

	@Override
	public OCRRelationDTO saveOCRRelation(OCRRelationDTO ocrRelationDTO) {
		OCRRelation ocrRelation = ParseUtil.parseValue(OCRRelationEntity.class, ocrRelationDTO);
		return ParseUtil.parseValue(OCRRelationDTO.class, em.merge(ocrRelation));
	}

	@Override
	@Transactional
	public void deleteOCRRelation(String[] ids) {
		JpaQuery.delete(em, QOCRRelation).where(QOCRRelation.id.in(ids)).execute();
	}
	
	@Override
	public Map<String, Object> uploadFileParsingInfo(String name, List<MultipartFile> multipartFiles) {
		Map<String, Object> resultMap = new HashMap<>();
		
		// Missing configuration returns a fail map here, whereas exportParsingFile throws in the
		// same case.
		OCRBaseInfoDTO ocrBaseInfoDTO = this.getOcrBaseInfoByName(name);
		if (ocrBaseInfoDTO == null) {
			resultMap.put("status", "fail");
			resultMap.put("message", name + "：OCR基本信息未配置！");
			return resultMap; 
		}
		
		List<Object> list = new ArrayList<>();
		// The expression list is fetched once and reused as form fields for every file.
		List<RegularExpDTO> regularExpDTOList = this.getRegularExpByBaseId(ocrBaseInfoDTO.getId());
		for (MultipartFile mulFile : multipartFiles) {
			// A new client is made for each file and its connection manager is shut down in
			// finally, even after continue or a throw.
			DefaultHttpClient dhc = null;
			try {
				dhc = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(ocrBaseInfoDTO.getUrl());
				httpPost.setHeader("Connection", "keep-alive");
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Conten-type", "multipart/form-data");
				ContentType contentType = ContentType.MULTIPART_FORM_DATA;

				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				// RFC6532 mode lets UTF-8 appear in part headers.
				builder.setMode(HttpMultipartMode.RFC6532);
				// The file goes in the part named image, and its name is URL-encoded as UTF-8; for
				// example, "scan 1.png" is sent as "scan+1.png".
				builder.addBinaryBody("image", mulFile.getBytes(), contentType,
						URLEncoder.encode(mulFile.getOriginalFilename(), "utf-8"));
				for (RegularExpDTO regularExpDTO : regularExpDTOList) {
					// Relations whose expression was deleted give null and are skipped, as are
					// expressions with an empty key, since the key becomes the form field name.
					if (regularExpDTO != null && StringUtil.isNotEmpty(regularExpDTO.getKey())) {
						// Each expression becomes a text field whose name is the key and whose
						// value is the rule.
						builder.addTextBody(regularExpDTO.getKey(), regularExpDTO.getRule(), ContentType.MULTIPART_FORM_DATA.withCharset("UTF-8"));
					}
				}
				
				HttpEntity entity = builder.build();
				httpPost.setEntity(entity);
				HttpResponse response = dhc.execute(httpPost);
				// A non-200 response fails the whole batch, like any other failure, so no result
				// is lost without notice; an empty body is still dropped.
				if (200 == response.getStatusLine().getStatusCode()) {
					HttpEntity responseEntity = response.getEntity();
					if (responseEntity != null) {
						InputStream inputStream = responseEntity.getContent();
						if (inputStream == null) {
							// A null stream skips this file, so the list can hold fewer entries
							// than there are uploads.
							continue;
						}
						
						// One text body is added per file, in upload order.
						list.add(IoUtil.readText(inputStream));
					}
				} else {
					throw new IllegalStateException(response.getStatusLine().toString());
				}
			} catch (Exception e) {
				LogUtil.error(e, this);
				// The cause is only logged; the caller gets just the name and a fixed message, and
				// results gathered so far are dropped.
				throw new RuntimeException(name + "调用OCR服务失败！");
			} finally {
				if (dhc != null) {
					dhc.getConnectionManager().shutdown();
				}
			}
		}
		
		// The success map carries status and list, while the failure map carries status and
		// message.
		resultMap.put("status", "success");
		resultMap.put("list", list);
		
		return resultMap;
	}
	
	@Override
	public List<File> exportParsingFile(String name, List<MultipartFile> multipartFiles) {
		List<File> resultFiles = new ArrayList<>();
		
		OCRBaseInfoDTO ocrBaseInfoDTO = this.getOcrBaseInfoByName(name);
		if (ocrBaseInfoDTO == null) {
			throw new RuntimeException(name + "：OCR基本信息未配置！");
		}
		
		for (MultipartFile mulFile : multipartFiles) {
			DefaultHttpClient dhc = null;
			FileOutputStream fos = null;
			try {
				dhc = new DefaultHttpClient();
				// The base info type is appended as the whole query string; for example, URL U
				// with type excel gives "U?excel".
				HttpPost httpPost = new HttpPost(ocrBaseInfoDTO.getUrl() + "?" + ocrBaseInfoDTO.getType());
				httpPost.setHeader("Connection", "keep-alive");
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Conten-type", "multipart/form-data");
				ContentType contentType = ContentType.MULTIPART_FORM_DATA;

				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				builder.setMode(HttpMultipartMode.RFC6532);
				// The part is the same as in uploadFileParsingInfo, but no expression fields are
				// sent.
				builder.addBinaryBody("image", mulFile.getBytes(), contentType,
						URLEncoder.encode(mulFile.getOriginalFilename(), "utf-8"));

				HttpEntity entity = builder.build();
				httpPost.setEntity(entity);
				HttpResponse response = dhc.execute(httpPost);
				if (200 != response.getStatusLine().getStatusCode()) {
					throw new IllegalStateException(response.getStatusLine().toString());
				}
				
				HttpEntity responseEntity = response.getEntity();
				if (responseEntity == null) {
					// An empty response yields no file, so fewer files than uploads can come back.
					continue;
				}
				
				InputStream inputStream = responseEntity.getContent();
				// InputStream convert to File
				if (inputStream != null) {
					// 生成临时文件
					String suffix = "";
					// Types other than excel or word keep an empty suffix, and createTempFile then
					// gives a name with no extension.
					if ("excel".equals(ocrBaseInfoDTO.getType())) {
						suffix = ".xlsx";
					} else if ("word".equals(ocrBaseInfoDTO.getType())) {
						suffix = ".docx";
					}
					
					String fileName = PathUtil.getFileNameWithoutExtension(mulFile.getOriginalFilename());
					// createTempFile requires a prefix of at least three characters, so the name is
					// lengthened for a short original name such as "a.pdf".
					File targetFile = File.createTempFile(fileName + "_ocr_", suffix);
					// Each iteration assigns a new stream, and finally closes it before the next
					// file.
					fos = new FileOutputStream(targetFile);
					IoUtil.write(inputStream, fos);
					fos.flush();
					resultFiles.add(targetFile);
				}
			} catch (Exception e) {
				LogUtil.error(e, this);
				// The files made for earlier uploads are not handed back, so they are removed.
				resultFiles.forEach(IoUtil::deleteQuietly);
				throw new RuntimeException(name + "调用OCR服务失败！");
			} finally {
				// The stream is closed on success, continue or failure; the file itself stays in
				// resultFiles.
				IoUtil.closeQuietly(fos);
				if (dhc != null) {
					dhc.getConnectionManager().shutdown();
				}
			}
		}
		
		// On success the temporary files belong to the caller, since nothing here deletes them.
		return resultFiles;
	}

}
