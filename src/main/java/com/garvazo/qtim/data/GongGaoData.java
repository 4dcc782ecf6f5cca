package com.garvazo.qtim.data;

/****
 * 公告数据对象
 *
 */
public class GongGaoData
{
}
