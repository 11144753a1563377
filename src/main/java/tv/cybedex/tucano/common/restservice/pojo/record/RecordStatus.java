/*
 * Lists seven record states; their declaration order fixes each ordinal().
 */
package tv.cybedex.tucano.common.restservice.pojo.record;

public enum RecordStatus {
    RECORD,
    PLANNED,
    RECORDING,
    RECORDED,
    FAILED,
    PLAYED,
    PLAYING;
}
