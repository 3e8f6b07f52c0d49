package app.serial;

import app.epub.FlagValueProvider;

import app.serialization.Deserializer;

import kotlinx.serialization.descriptors.SerialDescriptor;

import internaldescriptors.PrimitiveDescriptor;

/**
 * 按元素解码的解码器接口。
 */
public interface ElementDecoder {
    /** 解码布尔值 */
    boolean decodeBooleanElement(SerialDescriptor d, int index);
    /** 解码字节 */
    byte decodeByteElement(PrimitiveDescriptor descriptor, int index);
    /** 解码短整数 */
    short decodeShortElement(PrimitiveDescriptor descriptor, int index);
    /** 解码整数 */
    int decodeIntElement(SerialDescriptor d, int index);
    /** 解码长整数 */
    long decodeLongElement(SerialDescriptor d, int index);
    /** 解码浮点数 */
    float decodeFloatElement(SerialDescriptor d, int index);
    /** 解码双精度浮点数 */
    double decodeDoubleElement(SerialDescriptor d, int index);
    /** 解码字符 */
    char decodeCharElement(PrimitiveDescriptor descriptor, int index);
    /** 解码字符串 */
    String decodeStringElement(SerialDescriptor d, int index);
    /** 解码可序列化对象 */
    Object decodeSerializableElement(SerialDescriptor d, int index, Deserializer deserializer, Object previousValue);
    /** 解码可空的可序列化对象 */
    Object decodeNullableSerializableElement(SerialDescriptor d, int index, Deserializer deserializer, Object previousValue);
    /** 返回指定元素的解码器 */
    Decoder beginStructure(PrimitiveDescriptor descriptor, int index);
    /** 结束解码一个结构 */
    void endStructure(SerialDescriptor d);
    /** 解码元素索引 */
    int decodeElementIndex(SerialDescriptor d);
    /** 获取序列化模块配置 */
    FlagValueProvider getSerializersModule();
}
