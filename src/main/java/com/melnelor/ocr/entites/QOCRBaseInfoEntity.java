package com.melnelor.ocr.entites;

import com.querydsl.core.annotations.Generated;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QOCRBaseInfoEntity is a Querydsl query type for OCRBaseInfoEntity
 */
@Generated("com.querydsl.codegen.DefaultEntitySerializer")
public class QOCRBaseInfoEntity extends EntityPathBase<OCRBaseInfoEntity> {

	private static final long serialVersionUID = 1504264651L;

	public static final QOCRBaseInfoEntity oCRBaseInfoEntity = new QOCRBaseInfoEntity("oCRBaseInfoEntity");

	public final StringPath id = createString("id");

	public final StringPath name = createString("name");

	public final StringPath remark = createString("remark");

	public final NumberPath<Integer> sortNo = createNumber("sortNo", Integer.class);

	public final StringPath type = createString("type");

	public final StringPath url = createString("url");

	public QOCRBaseInfoEntity(String variable) {
		super(OCRBaseInfoEntity.class, PathMetadataFactory.forVariable(variable));
	}

	public QOCRBaseInfoEntity(Path<? extends OCRBaseInfoEntity> path) {
		super(path.getType(), path.getMetadata());
	}

	public QOCRBaseInfoEntity(PathMetadata metadata) {
		super(OCRBaseInfoEntity.class, metadata);
	}

}
