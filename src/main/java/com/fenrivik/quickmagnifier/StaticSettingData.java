package com.fenrivik.quickmagnifier;

/**
 * 광고표시에 필요한 변수들의 재정의를 위한 데이터모음
 * @see com.fenrivik.quickmagnifier.Magnifier
 *
 */
public class StaticSettingData {
	/**
	 * 광고 표시를 끄거나 켜려~ 는 동작을 위해 사용 하는ㄴ 변수
	 */
	public static boolean AdViewOff = false;


}
