package alsara.fanmaum.http;

/**
 * 작업 결과를 전달받기 위한 콜백 인터페이스
 */
public interface OnTask {
    /**
     * @param resultCode 결과 코드
     * @param resultData 결과 데이타
     */
    public void onTask(int resultCode, String resultData);
}
