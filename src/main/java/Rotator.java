import javax.microedition.lcdui.Image;

/**
 * Trig values are integers scaled by 1000, so 1000 stands for 1.0.
 */
final class Rotator {
    //массив для хранения хначения синуса
    private static int[] table = {0, 87, 174, 259, 342, 423, 500, 574, 643, 707,766, 819,
                                        866, 906, 940, 966, 985, 996, 1000};

   //функция рачитывающая значение корсинуса
    private static int cosine(int angle) {
       //сводим угол к диапазону 0..360 градусов
              angle %= 360;
              // Cosine is even, so folding a negative angle to its absolute value does not change
              // the result.
              if (angle < 0) angle = -angle;
              if (angle <= 90) {
                  return sine(90 - angle);
              } else if (angle <= 180) {
                  return -sine(angle - 90);
              } else if (angle <= 270) {
                  return -sine(270 - angle);
              }else{
                  return sine(angle - 270);
              }          
          }
    //функция рачитывающая значение синуса
    private static int sine(int angle) {
       //считаем только для углов меньше 90 градусов, для остальных 
       //меняем знак
              boolean sign = true;
              //зеркальное значение для отрицательных углов
              
              
              angle %= 360;
              // Sine is odd, so a negative angle flips the sign.
              if (angle < 0) {
                  angle = -angle;
                  sign = !sign;
              }
              
              if (angle <=90){
                  return sign ? tableSine(angle) : -tableSine(angle);
              } else if (angle <= 180) {
                  return sign ? tableSine(180 - angle) : -tableSine(180 - angle);
              } else if (angle <=270) {
                  return sign ? -tableSine(angle - 180) : tableSine(angle - 180);
              }
              else{
                  return sign ? -tableSine(360 - angle) : tableSine(360 - angle);

              }
             
                  
              
          } 
          /**
           * The angle must be in 0..90. The table holds entries every 5°, at indices 0..18. A
           * multiple of 5 returns before index+1 is read, so 90 never reads past the end.
           */
          private static int tableSine(int angle){
              int index = angle / 5;
              //если угол кратен 5 градусам, значит он попал точно в одно из значений таблицы
              //и нужно просто вернуть значение, находящееся в таблице по найденному индексу
              if(angle % 5 == 0) {
                  return table[index];
              }
              //если же остался остаток, делаем линейную интерполяцию
              //берём самое первое значение + к нему разность между соседнем значением в массиве и полученным умножаем на остаток
              return table[index] 
                  + (((table[index + 1] - table[index]) * (angle % 5)) 
                  / 5);

          }  
    /**
    * поворот изображения
    */
    public static Image rotate(Image currentImage, int angle) {
            //берём размеры изображения, его центр и сами пиксели    
            int w   = currentImage.getWidth();
            int h   = currentImage.getHeight();
            // One ARGB int per pixel, read with a scan length of w.
            int[] rgbPixels = new int[w * h];
            int drgbPixels[] = new int[w * h];
            int sinus = sine(angle);
            int cosinus = cosine(angle);
            int x0  = w / 2;
            int y0  = h / 2;
            currentImage.getRGB(rgbPixels, 0, w, 0, 0, w, h);
      
            for (int y = 0; y < h; y++) {
              for (int x = 0; x < w; x++) {
                drgbPixels[y * w + x] = 0;
                // Each destination pixel is mapped back to its source pixel, so the result has no
                // holes. The products are scaled by 1000 until the division below.
                int xn  = sinus * (y - y0) + cosinus * (x - x0);
                      int yn  = sinus * (x - x0) - cosinus * (y - y0);
                xn /= 1000;
                yn /= 1000;
                yn=-yn;
                yn+= y0;
                xn+= x0;
                // Source points that fall outside the image are left at 0, which is fully
                // transparent because the alpha flag is set below.
                if( ( yn>=0) && (xn>=0) && ( yn<h) && (xn<w)){
                        drgbPixels[y * w + x] = rgbPixels[yn * w + xn];
                  }
              }
            }
            return Image.createRGBImage(drgbPixels, w, h, true);

          }
}
