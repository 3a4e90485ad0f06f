/*
 * Random helpers over one lazily created shared Random: a random key from a map and a list of
 * distinct random numbers.
 */
package com.lantetor.xiaomei.calcute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RandomUtils {
     private static Random random;

    /**
     * Creates the Random on first call under a class lock and reuses it afterwards.
     */
    public static Random getRandom() {
        if( random == null) {
            synchronized( RandomUtils.class ) {
                if( random == null) {
                    random = new Random();
                }
            }
        }
        return random;
    }
    /**
     * Walks the keys in iteration order to a random position; keys must be Integers, and an empty
     * map makes getRandomInt divide by zero.
     */
    public static int getRandomKeyFromMap(Map map){
        Set<Integer> keys = map.keySet();
        int randomValue = getRandomInt(map.size());
        int i = 0;
        for (int key : keys){
            if(i == randomValue){
                return key;
            }
            i++;
        }
        return 0;
    }
    /**
     * Reduces a random int modulo max; a max of 0 throws ArithmeticException.
     */
    public static int getRandomInt(int max){
        return Math.abs(getRandom().nextInt()) % max;
    }

    /**
     * 随机生成可以最传入参数取值和取值个数的随机数
     * @param maxValue 随机因子的最大范围
     * @param numberSize 取值的个数
     * @return 随机因子列表
     */
    public static List<Integer> getRandomNumbers(int maxValue, int numberSize){
        // Each value is getRandomInt(maxValue) + 1, redrawn until it is not already in the list,
        // so the values are distinct.
        List<Integer> randomInts = new ArrayList<>();
        for(int i = 0 ; i < numberSize; i ++){
            int currentRandom = getNumber(maxValue,randomInts);
            randomInts.add(currentRandom);
        }
        return randomInts;
    }
    private static int getNumber(int maxValue , List<Integer> randomInts) {
        int thisRand;
        do {
            thisRand = getRandomInt(maxValue) + 1;
        } while (randomInts.contains(thisRand));
        return thisRand;
    }
}
