package com.melnelor.ocr.entites;

import com.querydsl.core.annotations.Generated;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QOCRRelationEntity is a Querydsl query type for OCRRelationEntity
 */
@Generated("com.querydsl.codegen.DefaultEntitySerializer")
public class QOCRRelationEntity extends EntityPathBase<OCRRelationEntity> {

	private static final long serialVersionUID = -362811096L;

	public static final QOCRRelationEntity oCRRelationEntity = new QOCRRelationEntity("oCRRelationEntity");

	public final StringPath id = createString("id");

	public final StringPath ocrInfoId = createString("ocrInfoId");

	public final StringPath regularId = createString("regularId");

	public final NumberPath<Integer> sortNo = createNumber("sortNo", Integer.class);

	public QOCRRelationEntity(String variable) {
		super(OCRRelationEntity.class, PathMetadataFactory.forVariable(variable));
	}

	public QOCRRelationEntity(Path<? extends OCRRelationEntity> path) {
		super(path.getType(), path.getMetadata());
	}

	public QOCRRelationEntity(PathMetadata metadata) {
		super(OCRRelationEntity.class, metadata);
	}

}
