package com.melnelor.ocr.entites;

import com.querydsl.core.annotations.Generated;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

/**
 * QRegularExpEntity is a Querydsl query type for RegularExpEntity
 */
@Generated("com.querydsl.codegen.DefaultEntitySerializer")
public class QRegularExpEntity extends EntityPathBase<RegularExpEntity> {

	private static final long serialVersionUID = -1219863719L;

	public static final QRegularExpEntity regularExpEntity = new QRegularExpEntity("regularExpEntity");

	public final NumberPath<Integer> enable = createNumber("enable", Integer.class);

	public final StringPath id = createString("id");

	public final StringPath key = createString("key");

	public final StringPath name = createString("name");

	public final StringPath prompt = createString("prompt");

	public final StringPath rule = createString("rule");

	public final NumberPath<Integer> sortNo = createNumber("sortNo", Integer.class);

	public QRegularExpEntity(String variable) {
		super(RegularExpEntity.class, PathMetadataFactory.forVariable(variable));
	}

	public QRegularExpEntity(Path<? extends RegularExpEntity> path) {
		super(path.getType(), path.getMetadata());
	}

	public QRegularExpEntity(PathMetadata metadata) {
		super(RegularExpEntity.class, metadata);
	}

}
