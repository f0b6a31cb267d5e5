package com.elrinix.biubiu.features.base.card.datasource;

import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.data.Either;

import java.util.HashMap;

/**
 * Card data loader.
 */
public interface ICardDataLoader {

  /**
   * @param direction 加载方向，NEXT获取下一页，PRE获取上一页
   * @param groupId   请求的卡片分组id
   * @param extParams 扩展请求参数
   */
  Either<Failure, CardListResult> loadData(Aspect direction, String groupId,
      HashMap<String, String> extParams);
}
