/*
 * Delayed step that moves the splash activity on to home once the minimum wait ends.
 */
package com.dormetor.buy.today50off.ui;

class CarouselDelayTask implements Runnable {

  final CarouselHandler handler;

  CarouselDelayTask(CarouselHandler handler) {
    this.handler = handler;
  }

  @Override public void run() {
    handler.activity.goToHome();
  }
}
