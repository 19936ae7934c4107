/*
 * Holds canned server-style JSON responses written with @ in place of every double quote, so they
 * fit in Java literals without escaping. parserResult turns one of them into real JSON text. The
 * constants are plain strings, and each one must pass through parserResult before a JSON parser
 * can read it.
 */
package com.garratia.sun.common;

public class Constants {
	public static String parserResult(String result) {
		return result.replaceAll("@", "\"");
	}

	/**
	 * Here code is the quoted string 200, whereas the login and list responses use the bare number
	 * 200, so a reader that checks types would see a difference.
	 */
	public static final String TO_REGIST_VALIDATE_RESPONCE = "{@code@:@200@,@info@:@success@,@result@:1}";

	/**
	 * Same text as TO_REGIST_VALIDATE_RESPONCE, character for character.
	 */
	public static final String TO_REGIST_INFO_RESPONCE = "{@code@:@200@,@info@:@success@,@result@:1}";
	
	/**
	 * After conversion, glist is an array of objects with id, name and type. Several names are
	 * percent-encoded, and type takes only 1 or 2, which SessionType.valueOf maps to GROUP and
	 * DISCUSS. Duplicate names such as 456312 occur under different ids.
	 */
	public static final String TO_LOGIN_RESULT = "{@code@:200,@info@:@success@,@upgrade@:1,@maxgroupnum@:80,@offlinemsgmind@:1,@index_pic@:200,@isCreateGroup@:@0@," +
			"@glist@:[{@id@:@4028815d47b4f3000147b4f570ad02e1@,@name@:@%E4%B8%87%E9%82%A6%E7%9B%91%E7%90%86%E5%85%AC%E5%8F%B8@,@type@:1}," +
			"{@id@:@5aa4a47c85994a3abfba519e64e97037@,@name@:@%E5%A4%A9%E7%A9%BA@,@type@:1}," +
			"{@id@:@c09e07f7961e464aab08bb78ac7f86dd@,@name@:@%E8%AE%A8%E8%AE%BA%E7%BB%84@,@type@:2}," +
			"{@id@:@e6374926e58945dcbd070afa3006a85f@,@name@:@%E8%AE%A8%E8%AE%BA%E7%BB%842@,@type@:2}," +
			"{@id@:@24adb9ac66244c90b809eb44ef52aa88@,@name@:@%E8%AE%A8%E8%AE%BA%E7%BB%843@,@type@:2}," +
			"{@id@:@239f8468747e42d79dce435d6a7930e5@,@name@:@6556@,@type@:2}," +
			"{@id@:@77c912707a5542b5ba1617755af9313c@,@name@:@456312@,@type@:2}," +
			"{@id@:@3e68ea29bc884f4dbfa2ae7938b1e2b8@,@name@:@456312@,@type@:2}," +
			"{@id@:@3f050d7198144784a68415fdaa6f753c@,@name@:@464@,@type@:2}," +
			"{@id@:@b5ab443ba6aa4e5b81309a9397b6edd0@,@name@:@qwer@,@type@:2}," +
			"{@id@:@73e9d1f309094e8abfd2b8d7ac31d421@,@name@:@64456@,@type@:2}," +
			"{@id@:@b7168bd5987f4bfab5df44109505cbec@,@name@:@%E5%93%A6%E7%9C%8B%E5%A5%BD%E5%A5%BD@,@type@:1}," +
			"{@id@:@19640ef2e1ed4e65af8d31495c310f8d@,@name@:@%E6%9C%89%E4%BC%98%E6%83%A0@,@type@:2}," +
			"{@id@:@e54c212be5024605bcaa2c404d3d4abd@,@name@:@group1@,@type@:1}," +
			"{@id@:@0fb8c157fa7340ee80a8ed046709eac9@,@name@:@discuss@,@type@:2}," +
			"{@id@:@9ebec34fb2894da8bfb09adc04ce905f@,@name@:@discuss2@,@type@:2}," +
			"{@id@:@de4aef18973d47c1a5b832c5915299b8@,@name@:@discuss3@,@type@:2}," +
			"{@id@:@9e935791ec094f849123602c2dce2ea5@,@name@:@discuss4@,@type@:2}," +
			"{@id@:@55823e721c9344a28b74db582f7e46dc@,@name@:@discuss5@,@type@:2}," +
			"{@id@:@55baa1a172bb45c8a01179d19fc3d8a9@,@name@:@discuss6@,@type@:2}," +
			"{@id@:@6bdeb0e91e7c4bf1bcb7388557fe2c30@,@name@:@%E8%AE%A8%E8%AE%BA%E7%BB%841@,@type@:2}," +
			"{@id@:@50bd42e26e554a148f18813179cd4fe9@,@name@:@%E8%AE%A8%E8%AE%BA%E7%BB%842@,@type@:2}," +
			"{@id@:@15d8695890c34e6f97d427cc7ee48078@,@name@:@group2@,@type@:1}," +
			"{@id@:@ba2cef97e8044b6ca53f629ae09c83cf@,@name@:@group3@,@type@:1}," +
			"{@id@:@6db0d23cc1334b31a4b00adb5e1c3abd@,@name@:@discuss7@,@type@:2}," +
			"{@id@:@7507fb8d69474759901884d59c7c9e40@,@name@:@1@,@type@:1}," +
			"{@id@:@5c902dcc5e0d4d98ba05602e7b736db4@,@name@:@2@,@type@:2}," +
			"{@id@:@9ccefe74b0064574bdf442ef6b123333@,@name@:@2222222222222@,@type@:2}," +
			"{@id@:@b6e4fd4261e54548a57b35b4cddb72eb@,@name@:@%E5%95%8A%E5%95%8A%E5%95%8A%E5%95%8A%E5%95%8A%E5%95%8A%E5%95%8A%E5%95%8A%E5%95%8A@,@type@:2}," +
			"{@id@:@1bcc20d8d9ca42a99161b5fdce910622@,@name@:@%E5%91%B5%E5%91%B5@,@type@:2}," +
			"{@id@:@a5af42b388674e32a81c6d625a6a72ba@,@name@:@21@,@type@:2}," +
			"{@id@:@bb5e6204fced4d27b5e2bebd1b4ca4f8@,@name@:@23@,@type@:2}]}";
	
	/**
	 * The spaces after some colons are legal JSON whitespace. Both list entries share id 1234 and
	 * differ only in content.
	 */
	public static final String TO_GET_GROUP_NOTICE_RESPONCE = "{@code@:200,@info@:@success@,@list@: [" +
			"{@id@: @1234@,@title@: @海外工程@,@name@: @小明@,@date@:@2014-11-04 12:23@,@content@:@上工枯@}," +
			"{@id@: @1234@,@title@: @海外工程@,@name@: @小明@,@date@:@2014-11-04 12:23@,@content@:@上sd工枯@}" +
			"]}";
	
	/**
	 * Reuses the first two id and name pairs of the login glist, without the type field.
	 */
	public static final String TO_GET_GROUP_HIDDEN_LIST_RESPONCE = "{@code@:200,@info@:@success@,@list@:[" +
			"{@id@:@4028815d47b4f3000147b4f570ad02e1@,@name@:@%E4%B8%87%E9%82%A6%E7%9B%91%E7%90%86%E5%85%AC%E5%8F%B8@}," +
			"{@id@:@5aa4a47c85994a3abfba519e64e97037@,@name@:@%E5%A4%A9%E7%A9%BA@}]}";
	
	/**
	 * The two entries are identical and carry no publicStatus field, which the search response
	 * below does include.
	 */
	public static final String TO_GET_PUBLIC_LIST_RESPONCE = "{@code@:200,@info@:@success@,@list@:["
			            + "{@publicId@:@公众号ID@,@publicName@:@公众号名@,@img_path@:@公众号图片地址@,@publicActiveStatus@:0},"
			            + "{@publicId@:@公众号ID@,@publicName@:@公众号名@,@img_path@:@公众号图片地址@,@publicActiveStatus@:0}"
			            + "]}";
	
	/**
	 * Names and img_path values are percent-encoded, so after JSON parsing they still hold %XX
	 * sequences until they are URL-decoded.
	 */
	public static final String TO_GET_PUBLIC_LIST_SEARCH_RESPONCE = "{@code@:200,@info@:@success@,@list@:["
            + "{@publicId@:@4020015d47b4f3880147b4f4e1b00001@,@publicName@:@%E5%A4%A7%E5%A4%AA%E9%98%B3%E8%B5%84%E8%AE%AF@,@img_path@:@http%3A%2F%2Fcdn.sample.example%2F2014%2F06%2F6f0293ce-7b5f-4efd-99db-5e4fcb7dd81f.jpg@,@publicActiveStatus@:0,@publicStatus@:0},"
            + "{@publicId@:@4020015d47b4f3880147b4f4e1b00012@,@publicName@:@%E5%A4%A7%E5%B0%9A%E7%BD%91@,@img_path@:@http%3A%2F%2Fcdn.sample.example%2F2014%2F06%2F6f0293ce-7b5f-4efd-99db-5e4fcb7dd81f.jpg@,@publicActiveStatus@:0,@publicStatus@:0},"
            + "{@publicId@:@4020015d47b4f3880147b4f4e1b00013@,@publicName@:@%E5%A4%A7%E5%A4%AA%E9%98%B3%E6%95%99%E8%82%B2@,@img_path@:@http%3A%2F%2Fcdn.sample.example%2F2014%2F06%2F6f0293ce-7b5f-4efd-99db-5e4fcb7dd81f.jpg@,@publicActiveStatus@:0,@publicStatus@:0}"
            + "]}";
}
